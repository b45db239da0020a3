/*
 * Carries out an in-app purchase through the MiCommplatform SDK in chained asynchronous steps,
 * starting on the main thread. payForProduct checks init, network, product data and login, logging
 * in through XiaoMiWrapper first if needed. getOrderId then asks the framework server for an order
 * id, addPayment validates the product fields, and miUniPayOnline hands the purchase to miUniPay.
 * Each outcome goes to IAPWrapper.onPayResult as a numeric code. Init and login state live in the
 * shared XiaoMiWrapper singleton, and the server's order id is kept in a field that getOrderId()
 * returns.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.game.Util.SdkHttpListener;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineXiaoMi implements InterfaceIAP {
    private static final String LOG_TAG = "IAPOnlineXiaoMi";
    /**
     * The cast requires the context given to the constructor to be an Activity; any other Context
     * type throws ClassCastException here.
     */
    private Activity mContext = null;
    private IAPOnlineXiaoMi mIAPOnlineXiaoMi = null;
    /**
     * Set only when the server returns an order. Until the next successful lookup it keeps the
     * previous order's value, or null.
     */
    private String mOrderId;

    public IAPOnlineXiaoMi(Context context){
        this.mContext = (Activity)context;
        this.mIAPOnlineXiaoMi = this;
        configDeveloperInfo(PluginHelper.getParamsInfo());
    }

    /**
     * Runs its checks in a fixed order and stops at the first failure: not inited gives code 6, no
     * network gives 3, and null product info gives 1.
     */
    @Override
    public void payForProduct(final Hashtable<String, String> productInfo) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(!XiaoMiWrapper.getInstance().isInited()){
                    payResult(6, "inited fialed!");
                    return;
                }
                if(!Wrapper.networkReachable(mContext)){
                    payResult(3, "Network not available!");
                    return;
                }
                if(productInfo == null){
                    LogD("ProductInfo error!");
                    payResult(1,"ProductInfo error!");
                    return;
                }
                // When the user is not logged in, the order lookup waits for the login callback. A
                // failed or cancelled login ends the payment with code 1 and the login message.
                if(!XiaoMiWrapper.getInstance().isLogined()){
                    XiaoMiWrapper.getInstance().userLogin(mContext, new ILoginCallback() {
                        @Override
                        public void onSuccessed(int ret, String msg) {
                        	getOrderId(productInfo);
                        }
                        @Override
                        public void onFailed(int ret, String msg) { 
                            payResult(1, msg);
                            return; 
                        }
                    });
                } else {
                    getOrderId(productInfo);
                } 
            }
        });
    }
    
    /**
     * Builds the order request from the product info and the current user id. A null result from
     * IAPWrapper.getOrderInfo ends the payment with code 4.
     */
    private void getOrderId(final Hashtable<String, String> productInfo) {
        Hashtable<String, String> orderInfo = IAPWrapper.getOrderInfo(
        		productInfo, XiaoMiWrapper.getInstance().getUserID());
        if(orderInfo == null){
        	payResult(4, "something is null");
            return;
        }
        orderInfo.put("plugin_id",getPluginId());
        LogD("orderInfo:"+orderInfo.toString());
	    IAPWrapper.getPayOrderId(mContext, orderInfo, new SdkHttpListener() {
	                    @Override
	                    public void onResponse(String response) {
	                        LogD(response);
	                        try {
	                            JSONObject jsonObject = new JSONObject(response);
	                            String status = jsonObject.getString("status");
	                            // Only a status of exactly "ok" continues. The order id is read
	                            // from data.order_id and stored in the field before addPayment,
	                            // which reads it from there.
	                            if (status == null || !status.equals("ok")){
	                                payResult(1, "status error");
	                                return;
	                            }
	                            JSONObject arrayJsonObj = jsonObject.getJSONObject("data");
	                            mOrderId = arrayJsonObj.getString("order_id");
	                            addPayment(productInfo);
	                        }catch (JSONException e){
	                            LogE("getPayOrderId response error", e);
	                            payResult(1, e.toString());
	                            return;
	                        }
	                    }
	                    @Override
	                    public void onError() {
	                    	payResult(1, "getPayOrderId onError");
	                    	return; 
	                    }
	                });
    }

    @Override
    public void setDebugMode(boolean debug){
        LogD("setDebugMode("+debug+") invoked! it is not used.");
    }

    @Override
    public String getSDKVersion(){
        return XiaoMiWrapper.getInstance().getSDKVersion();
    }

    @Override
    public String getPluginVersion(){
        return XiaoMiWrapper.getInstance().getPluginVersion();
    }
    
    @Override
    public String getPluginId() {  
    	return XiaoMiWrapper.getInstance().getPluginId(); 
    }

    @Override
    public String getOrderId() {
        return this.mOrderId;
    }

    /**
     * Initializes the SDK only if the shared XiaoMiWrapper is not yet inited, and then reports
     * code 5 or 6 through the pay-result channel. If it is already inited, nothing is reported.
     */
    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        LogD("initDeveloperInfo invoked " + cpInfo.toString());
        final Hashtable<String, String> curCPInfo = cpInfo;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(!XiaoMiWrapper.getInstance().isInited()){
	                if(XiaoMiWrapper.getInstance().initSDK(mContext,curCPInfo)){
	                    payResult(5, "initSDK successed!");
	                }
	                else{ 
	                    payResult(6, "initSDK failed!");
	                }
                }
            }
        });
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
     * Codes used across this class: 0 success, 1 failure, 2 cancel, 3 no network, 4 missing field,
     * 5 init succeeded, 6 init failed.
     */
    private void payResult(int ret, String msg) {
        IAPWrapper.onPayResult(mIAPOnlineXiaoMi, ret, msg);
        LogD("XiaoMi result : " + ret + " msg : " + msg); 
    }
    
    /**
     * Reads seven required keys, and if any is null the payment ends with code 4. A parse error in
     * price or count is caught and reported as code 1.
     */
    private void addPayment(Hashtable<String, String> info) {
        try{
            String productId = info.get("Product_Id");
            String productPrice = info.get("Product_Price");
            String productName = info.get("Product_Name");
            String productCount = info.get("Product_Count");
            String roleId = info.get("Role_Id");
            String roleName = info.get("Role_Name");
            String serverId = info.get("Server_Id");

            if (productId == null || productPrice == null || productName == null
                    || productCount == null || roleId == null || roleName == null
                    || serverId == null){
                payResult(4, "something is null");
                return;
            }
            float price = Float.parseFloat(productPrice);
            // Prices below 1 are raised to 1, so "0.5" is charged as 1.
            if (price < 1){
               price = 1;
            }
            int count = Integer.parseInt(productCount);
            // The cast applies to price alone, so the fraction is dropped before multiplying:
            // price "6.5" with count 2 gives 6 * 2 = 12.
            int money = (int)price * count;
            miUniPayOnline(mOrderId, money, roleId, roleName, serverId, productId, count);
        }catch (Exception e){
        	LogE("Error during payment", e);
            payResult(1, "getPayOrderId faild " + e.toString());
        }
    }
    
    private void miUniPayOnline(String payOrderId,int money, String roleId,
    		String roleName, String serverId, String productId, int count) {
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        // The XiaoMiPayMode parameter picks the mode. "money" sends an amount plus role details;
        // any other value, including empty or null, sends the product code and count.
        String payMode = XiaoMiWrapper.getInstance().getPayMode();
        if ("money".equals(payMode)) {
            miBuyInfo.setCpOrderId(payOrderId);
            miBuyInfo.setCpUserInfo(roleId);
            miBuyInfo.setAmount(money);
            Bundle mBundle = new Bundle();
            // balance, vip, lv and partyName are fixed values. Only role name, role id and server
            // id come from the product info, and the server id is sent as serverName.
            mBundle.putString("balance", "100");
            mBundle.putString("vip", "vip1");
            mBundle.putString("lv", "");
            mBundle.putString("partyName", "");
            mBundle.putString("roleName", roleName);
            mBundle.putString("roleId", roleId);
            mBundle.putString("serverName", serverId);
            miBuyInfo.setExtraInfo(mBundle);
            LogD("金额付费");
        } else {
            miBuyInfo.setCpOrderId(payOrderId);
            miBuyInfo.setProductCode(productId);
            miBuyInfo.setCount(count);
            LogD("计费代码计费");
        }

        OnPayProcessListener listener = new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
            	LogD("finishPayProcess code : " + code);
                // Maps SDK codes to framework codes: 0 is success, -18004 and -12 are cancel,
                // -18006 reports nothing, and every other code is failure.
                switch (code) {
                    case 0:
                        payResult(0, "miUniPayOnline success");
                        break;
                    case -18004:
                    case -12:
                        payResult(2, "miUniPayOnline cancel");
                        break;
                    case -18003:
                        payResult(1, "miUniPayOnline failed");
                        break;
                    case -18006:
                        // action already being executed: no result reported
                        break;
                    default:
                        payResult(1, "miUniPayOnline failed");
	                    break;
                }
            }
        };
        int aError = MiCommplatform.getInstance().miUniPay(mContext, miBuyInfo, listener);
        // A nonzero return from miUniPay is reported as failure, with the returned code in the
        // message.
        if (aError != 0) {
            payResult(1, "miUniPayOnline failed!code=" + aError);
            return;
        }
    }
}
