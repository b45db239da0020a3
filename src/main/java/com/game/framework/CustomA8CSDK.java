/*
 * Connects the framework's custom-plugin interface to the A8CSDKGameCenter singleton. The
 * constructor reads the developer parameters and starts SDK initialization on the main thread. The
 * outcome arrives later through a listener and is sent to CustomWrapper as INIT_SUCCESS or
 * INIT_FAIL. Each event method (role creation, game entry, login, pay, custom event, exit) posts
 * its JSON payload to the main thread as a string and waits for no reply. getLastGameServerInfo is
 * the one other call whose answer comes back through actionResult.
 */
package com.game.framework;

import android.content.Context;

import com.a8.csdk.http.A8CSDKGameCenter;
import com.a8.csdk.http.CsdkMobileGameListener;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONObject;

public class CustomA8CSDK implements InterfaceCustom{
    private static final String CHANNEL = "A8CSDK";
    private static final String PLUGIN_ID = "326";
    private static final String SDK_VERSION = "1.0.3";
    /**
     * Joins the plugin's own version and SDK_VERSION with an underscore, giving "2.0.1_1.0.3".
     */
    private static final String PLUGIN_VERSION = "2.0.1" + "_" +SDK_VERSION;
    private static final String LOG_TAG = "CustomA8CSDK";
    /**
     * Result codes passed to CustomWrapper.onCustomResult; these three are the only codes this
     * class reports.
     */
    private static final int INIT_SUCCESS = 80001;
    private static final int INIT_FAIL = 80002;
    private static final int GET_LAST_GAME_SERVER_INFO = 80003;

    private Context mContext = null;
    /**
     * Holds this same instance so that code inside anonymous listeners can hand the outer plugin
     * object to CustomWrapper.
     */
    private CustomA8CSDK mAdapter = null;

    public CustomA8CSDK(Context context) {
        this.mContext = context;
        this.mAdapter = this;
        // Initialization starts in the constructor, so each plugin object asks the SDK to init
        // once. The parameter table must already be available here, because cpInfo.toString() is
        // called on it at once.
        configDeveloperInfo(PluginHelper.getParamsInfo());
    }

    public String getPluginId(){
        LogD("getPluginId() invoked!");
        return PLUGIN_ID;
    }

    @Override
    public String getPluginVersion(){
        LogD("getPluginVersion() invoked!");
        return PLUGIN_VERSION;
    }

    @Override
    public String getSDKVersion(){
        LogD("getSDKVersion() invoked!");
        return SDK_VERSION;
    }

    /**
     * Builds the init JSON from the CSDKChannelId and CSDKEXT parameters plus the framework's game
     * id, then calls onInit on the main thread.
     */
    private void configDeveloperInfo(Hashtable<String,String> cpInfo) {
        LogD("configDeveloperInfo("+cpInfo.toString()+")invoked!");
        final Hashtable<String, String> curCPInfo = cpInfo;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String channelId = curCPInfo.get("CSDKChannelId");
                String ext = curCPInfo.get("CSDKEXT");
                try {
                    JSONObject json = new JSONObject();
                    json.put("gameId", PluginHelper.getGameId());
                    json.put("channelId",channelId);
                    // A missing CSDKEXT is sent as an empty string. A missing channel id is passed
                    // to put as null, which org.json treats as removing the key, so the field is
                    // left out.
                    json.put("ext",ext==null ? "" : ext);
                    A8CSDKGameCenter.getInstance().onInit(mContext, json.toString(), new CsdkMobileGameListener() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                // A null or empty reply counts as failure before any JSON parsing
                                // is tried.
                                if (s == null || "".equals(s)) {
                                    LogD("初始化失败");
                                    actionResult(INIT_FAIL, "初始化失败");
                                    return;
                                }
                                JSONObject json = new JSONObject(s);
                                int code = json.getInt("result");
                                String msg = json.getString("msg");
                                // The reply's result field decides the outcome: 0 is reported as
                                // INIT_FAIL and any other value as INIT_SUCCESS, each with the
                                // reply's msg appended.
                                if (code == 0) {
                                    LogD("初始化失败：" + msg);
                                    actionResult(INIT_FAIL, "初始化失败：" + msg);
                                } else {
                                    LogD("初始化成功：" + msg);
                                    actionResult(INIT_SUCCESS, "初始化成功：" + msg);
                                }
                            }catch (Exception e){
                                LogE("init exception", e);
                                actionResult(INIT_FAIL, "init exception");
                            }
                        }
                    });
                }catch (Exception e){
                    LogE("init exception", e);
                    actionResult(INIT_FAIL, "init exception");
                }
            }
        });
    }
    @Override
    public boolean isFunctionSupported(String functionName) {
        LogD("isSupportFunction("+functionName+") invoked!");
        boolean ret = false;
        Method[] fun = CustomA8CSDK.class.getMethods();
        for(int i=0; i < fun.length; i++){
            if(fun[i].getName().equals(functionName)){
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Public, so the framework can call it too; every result goes through CustomWrapper with this
     * plugin as its source.
     */
    public void actionResult(int arg, String msg){
        LogD("actionResult( "+arg+", "+msg+") invoked!");
        CustomWrapper.onCustomResult(mAdapter, arg, msg);
    }
    protected void LogE(String msg, Exception e) {
        if (null == e)
            PluginHelper.LogE(LOG_TAG, msg);
        else
            PluginHelper.LogE(LOG_TAG, msg, e);
    }

    /**
     * An exception from the logger is caught and logged as an error, so logging cannot break the
     * SDK call that follows it.
     */
    protected void LogD(String msg) {
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    /**
     * jsonExData must be non-null, because toString is called on the calling thread before the
     * work is posted.
     */
    public void onCreateRole(final JSONObject jsonExData) {
        LogD("onCreateRole("+jsonExData.toString()+")invoked");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                A8CSDKGameCenter.getInstance().onCreateRole(jsonExData.toString());
            }
        });
    }

    public void onEnterGame(final JSONObject jsonExData) {
        LogD("onEnterGame("+jsonExData.toString()+")invoked");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                A8CSDKGameCenter.getInstance().onEnterGame(jsonExData.toString());
            }
        });
    }

    public void onLogin(final JSONObject jsonExData){
        LogD("onLogin("+jsonExData.toString()+")invoked");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                A8CSDKGameCenter.getInstance().onLogin(jsonExData.toString());
            }
        });
    }

    public void onPay(final JSONObject jsonExData){
        LogD("onPay("+jsonExData.toString()+")invoked");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Converts price and count from strings to a double and an int before forwarding,
                // so "6.00" becomes 6.0 and "2" becomes 2. This changes the caller's JSONObject in
                // place. Each key is removed before its value is parsed, so a value that will not
                // parse leaves that key out and skips the later conversion; the payload is still
                // sent.
                try {
                    String price = jsonExData.optString("price");
                    jsonExData.remove("price");
                    jsonExData.put("price",Double.parseDouble(price));
                    String count = jsonExData.optString("count");
                    jsonExData.remove("count");
                    jsonExData.put("count",Integer.parseInt(count));
                }catch (Exception e){
                    LogE("onPay", e);
                }
                A8CSDKGameCenter.getInstance().onPay(jsonExData.toString());
            }
        });
    }

    public void onCustomEvent(final JSONObject jsonExData){
        LogD("onCustomEvent("+jsonExData.toString()+")invoked");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                A8CSDKGameCenter.getInstance().onCustomEvent(jsonExData.toString());
            }
        });
    }

    /**
     * Passes the SDK's raw reply string to the framework unparsed, as GET_LAST_GAME_SERVER_INFO.
     */
    public void getLastGameServerInfo(){
        LogD("getLastGameServerInfo()invoked");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                A8CSDKGameCenter.getInstance().getLastGameServerInfo(new CsdkMobileGameListener() {
                    @Override
                    public void onResponse(String s) {
                        LogD("区服信息："+s);
                        actionResult(GET_LAST_GAME_SERVER_INFO,s);
                    }
                });
            }
        });
    }

    public void onExit(){
        LogD("onExit()invoked");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                A8CSDKGameCenter.getInstance().onExit();
            }
        });
    }

    /**
     * Unlike the other SDK calls, this runs on the calling thread and returns the SDK's version
     * string directly.
     */
    public String getVersion(){
        LogD("getVersion()invoked");
        return A8CSDKGameCenter.getInstance().getVersion();
    }
}
