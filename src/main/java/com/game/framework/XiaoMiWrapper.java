/*
 * Holds the MiCommplatform SDK state that the plugins share: whether init and login have happened,
 * the user id, the session id and the pay mode. initSDK must run before login, because
 * getAccessToken sends its request with the context stored there. userLogin goes through miLogin
 * and, on success, exchanges the SDK uid and session with the framework server through
 * UserWrapper.getAccessToken. Only that exchange marks the user as logged in and replaces the uid.
 * Results reach the caller through an ILoginCallback.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;

import com.game.Util.SdkHttpListener;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.Hashtable;

import org.json.JSONObject;

public class XiaoMiWrapper {
	private static final String CHANNEL = "xiaomi";
    private static final String LOG_TAG = "XiaoMiWrapper";
    private static final String PLUGIN_ID = "3";
    private static final String SDK_VERSION = "4.6.11";
    private static final String PLUGIN_VERSION = "2.1.3"+"_"+SDK_VERSION;
    private static XiaoMiWrapper mInstance = null;
    private Context mContext = null;
    private boolean sIsLogined = false;
    private boolean sIsInited = false;
    private String sUid = "";
    private String sessionId = "";
    private String payMode = "";

    /**
     * Lazily creates the one shared instance on the first call; every caller then reads the same
     * flags and ids through it.
     */
    public static XiaoMiWrapper getInstance() {
        if (mInstance == null)
            mInstance = new XiaoMiWrapper(); 
        return mInstance; 
    }

    public void userLogin(final Activity act, final ILoginCallback listener) {   
    	MiCommplatform.getInstance().miLogin(act, new OnLoginProcessListener() {   
            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) { 
                switch (code) {
                    case 0:
                        // 登录成功 
                        sUid = Long.toString(accountInfo.getUid());
                        sessionId =	accountInfo.getSessionId();
                        getAccessToken(listener); 
                        //获取用户的登陆后的 UID（即用户唯一标识）和 Session  
	        	        break;
                    // Each non-success code clears the login flag and passes the SDK code to
                    // onFailed with a label.
                    case -102:
                        // 登录失败
                    	sIsLogined = false;
                        listener.onFailed(code, "MI_XIAOMI_PAYMENT_ERROR_LOGIN_FAIL");
	        	        break;
                    case -12:
                        // 取消登录
                    	sIsLogined = false;
                        listener.onFailed(code, "MI_XIAOMI_PAYMENT_ERROR_CANCEL");
	        	        break;
                    case -18006:
                    	sIsLogined = false;
                        listener.onFailed(code, "MI_XIAOMI_PAYMENT_ERROR_ACTION_EXECUTED");
	        	        break;
                    default: 
                    	sIsLogined = false;
                        listener.onFailed(code, "login fail"); 
	        	        break; 
                }   
            }     
        });     
    }  
    
    public boolean isInited(){
        return sIsInited;
    }

    public boolean isLogined(){
        return sIsLogined;
    }

    public void setIsLogined(boolean value){
    	this.sIsLogined = value;
    }

    public String getUserID(){
        return sUid;
    }

    public String getSDKVersion(){
        return SDK_VERSION;
    }

    public String getPluginVersion(){
        return PLUGIN_VERSION;
    }

    public String getPluginId(){
        return PLUGIN_ID;
    }

    public void setDebugMode(boolean bDebug){
        LogD("setDebugMode("+bDebug+") invoked! it is not used.");
    } 

    protected void LogE(String msg, Exception e) {
        if (null == e)
            PluginHelper.LogE(LOG_TAG, msg);
        else
            PluginHelper.LogE(LOG_TAG, msg, e);
    }

    protected void LogD(String msg) {
        try {
            PluginHelper.LogD(LOG_TAG, msg); 
        } catch (Exception e) {
            LogE("LogD error", e);
        } 
    }

    /**
     * Returns true at once if already inited and ignores the new parameters. A missing app id or
     * key returns false and leaves the SDK uninited, so a later call can retry. The pay mode is
     * stored even then, and it may be null.
     */
    public boolean initSDK(Context ctx, Hashtable<String, String> curInfo) {
    	if(sIsInited){
    		return true; 
    	}
    	mContext = ctx;
        LogD("initParams: " + curInfo.toString());
        String appId = curInfo.get("XiaoMiAppId");
        String appKey = curInfo.get("XiaoMiAppKey");
        payMode = curInfo.get("XiaoMiPayMode");

        if (appId == null || appKey == null) {
            LogD("getDeveloperInfo error!");
            return false;
        }

        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setCtx(ctx);
        appInfo.setAppId(appId);
        appInfo.setAppKey(appKey);
        MiCommplatform.Init(ctx, appInfo);
        sIsInited = true;
        return true;
    }

    /**
     * Sends the plugin id, channel, SDK uid and session to the server to turn the SDK login into a
     * framework login.
     */
    public void getAccessToken(final ILoginCallback listener){
        Hashtable<String, String> codeInfo = new Hashtable<String, String>();
        codeInfo.put("plugin_id",getPluginId());
        codeInfo.put("channel", CHANNEL);
        codeInfo.put("uid", sUid);
        codeInfo.put("session", sessionId);
        LogD("getAccessTokenParams:"+codeInfo.toString());
        UserWrapper.getAccessToken(mContext, codeInfo, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                LogD("getAccessToken response:" + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.optString("status");
                    // Any status other than "ok" fails with -102, with the server's error_no and
                    // error joined into the message.
                    if (status == null || !status.equals("ok")) {
                        sIsLogined = false;
                        String errorCode = jsonObj.optString("error_no");
                        String error = jsonObj.optString("error");
                        listener.onFailed(-102, "error_no=" + errorCode + "error=" + error);
                        return;
                    }

                    // On success the uid is replaced by common.uid from the server, which later
                    // order requests use as the user id. The top-level ext is passed back as the
                    // success message.
                    sIsLogined = true;
                    JSONObject commonData = jsonObj.getJSONObject("common");
                    sUid = commonData.optString("uid");
                    String ext = jsonObj.optString("ext");
                    if(ext == null){
                    	ext = "";  
                    } 
                    listener.onSuccessed(0, ext);
                } catch (Exception e) {
                   
                    // Parse failures, including a missing common object, also clear the flag and
                    // report -102.
                    LogE("getAccessToken response error", e);
                    sIsLogined = false;
                    listener.onFailed(-102, "getAccessToken error");

                }
            }

            @Override
            public void onError() {
                // Network or server errors report -102 as well, so every token-exchange failure
                // reaches the caller with that same code.
                sIsLogined = false;
                listener.onFailed(-102, "getAccessToken onError");
            }
        });
    }

    public String getPayMode(){
        return payMode;
    }

    public void setPayMode(String sPayMode){
        payMode = sPayMode;
    }
}
