package com.game.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the game activity for the plugins and runs their work on the main thread. The activity
 * events are passed on to the channel SDK where it takes them; no SDK used here does.
 */
public class PluginWrapper {
    private static Context sContext = null;
    private static Handler sMainHandler = null;

    public static void init(Context context) {
        sContext = context;
        sMainHandler = new Handler(Looper.getMainLooper());
    }

    public static Context getContext() {
        return sContext;
    }

    public static void runOnMainThread(Runnable r) {
        sMainHandler.post(r);
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onStop() {
    }

    public static void onRestart() {
    }

    public static void onDestroy() {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Intent intent) {
    }
}
