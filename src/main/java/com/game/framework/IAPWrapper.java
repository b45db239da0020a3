package com.game.framework;

import android.content.Context;

import com.game.Util.SdkHttpListener;

import java.util.Hashtable;

public class IAPWrapper {
    /**
     * The product fields with the user id, or null when the user id or the product id is missing.
     */
    public static Hashtable<String, String> getOrderInfo(Hashtable<String, String> productInfo,
            String userId) {
        if (productInfo == null || userId == null || userId.length() == 0
                || productInfo.get("Product_Id") == null) {
            return null;
        }
        Hashtable<String, String> orderInfo = new Hashtable<String, String>(productInfo);
        orderInfo.put("uid", userId);
        return orderInfo;
    }

    /**
     * Posts the order to the plugin server, which answers with an order id.
     */
    public static void getPayOrderId(Context ctx, Hashtable<String, String> orderInfo,
            SdkHttpListener listener) {
        Wrapper.postToServer("order", orderInfo, listener);
    }

    /**
     * Hands the pay result to the game engine.
     */
    public static void onPayResult(InterfaceIAP plugin, int ret, String msg) {
        PluginHelper.LogD("IAPWrapper", "onPayResult " + ret + " " + msg);
        nativeOnPayResult(plugin.getClass().getName(), ret, msg);
    }

    private static native void nativeOnPayResult(String className, int ret, String msg);
}
