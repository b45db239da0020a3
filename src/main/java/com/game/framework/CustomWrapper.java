package com.game.framework;

public class CustomWrapper {
    /**
     * Hands the custom plugin's result to the game engine.
     */
    public static void onCustomResult(InterfaceCustom plugin, int ret, String msg) {
        PluginHelper.LogD("CustomWrapper", "onCustomResult " + ret + " " + msg);
        nativeOnCustomResult(plugin.getClass().getName(), ret, msg);
    }

    private static native void nativeOnCustomResult(String className, int ret, String msg);
}
