package com.norlevo.tap;

/**
 * The patch engine's progress record; patcher holds one and uses none of its members.
 */
public class SPercnetData {
}
