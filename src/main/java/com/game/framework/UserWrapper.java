package com.game.framework;

import android.content.Context;

import com.game.Util.SdkHttpListener;

import java.util.Hashtable;

public class UserWrapper {
    /**
     * Posts the login fields to the plugin server's login check.
     */
    public static void getAccessToken(Context ctx, Hashtable<String, String> info,
            SdkHttpListener listener) {
        Wrapper.postToServer("login", info, listener);
    }
}
