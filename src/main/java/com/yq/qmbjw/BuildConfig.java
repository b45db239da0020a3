package com.yq.qmbjw;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
