/*
 * Gathers plugin settings from the app's manifest meta-data through appApplication.getAppMetaData,
 * using the context PluginWrapper.init stored, and wraps Android logging. Because it reads that
 * context, PluginWrapper.init has to run first.
 */
package com.game.framework;

import android.util.Log;

import com.norlevo.tap.appApplication;

import java.util.Hashtable;

/**
 * The developer parameters of the plugins, read from the application's manifest meta-data, and
 * the plugins' logging.
 */
public class PluginHelper {
    /**
     * Keys looked up by getParamsInfo; the last one is the plugin server address that
     * Wrapper.postToServer reads.
     */
    private static final String[] PARAM_KEYS = { "XiaoMiAppId", "XiaoMiAppKey", "XiaoMiPayMode",
            "CSDKChannelId", "CSDKEXT", Wrapper.SERVER_URL };

    public static Hashtable<String, String> getParamsInfo() {
        Hashtable<String, String> params = new Hashtable<String, String>();
        for (String key : PARAM_KEYS) {
            String value = appApplication.getAppMetaData(PluginWrapper.getContext(), key);
            // Missing keys are skipped because Hashtable rejects null values, so callers get only
            // the keys that are set.
            if (value != null) {
                params.put(key, value);
            }
        }
        return params;
    }

    public static String getGameId() {
        return appApplication.getAppMetaData(PluginWrapper.getContext(), "CSDKGameId");
    }

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void LogE(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
