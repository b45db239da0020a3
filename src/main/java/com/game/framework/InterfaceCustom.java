/*
 * A custom plugin's version queries and per-function support check.
 */
package com.game.framework;

public interface InterfaceCustom {
    public String getPluginVersion();
    public String getSDKVersion();
    public boolean isFunctionSupported(String functionName);
}
