/*
 * Android application object that, on process start, installs the AllyCsdkInterface as the
 * platform bridge, starts the TCAgent and TalkingDataGA agents with IDs read from manifest
 * meta-data, and records the current process name and channel name. getAppMetaData is the shared
 * helper for every manifest lookup. The constructor keeps the latest instance in a static field,
 * which getApplication hands out.
 */
package com.norlevo.tap;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.a8.csdk.http.CsdkApplication;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TalkingDataGA;

import sdk.Common.Log;
import sdk.ally.AllyInterface;
import sdk.ally.AllyPlatformEntry;
import sdk.gameSdk.AllyCsdkInterface;

public class appApplication extends CsdkApplication {
    public static final String TAG = "appApplication";
    private static appApplication MyApplication = null;
    private String szProcessName = null;
    private static String szChannelName = null;
    /**
     * Within this class it is only read, by the constructor's log line.
     */
    private static int mInitServiceSelf = 0;
    private static AllyInterface mAppAllyInterface = null;
    
    /**
     * Returns the String stored under key in the application's manifest meta-data. It returns null
     * when ctx is null, key is empty, there is no meta-data bundle, the key is absent, or the
     * lookup throws NameNotFoundException.
     */
    public static String getAppMetaData(Context ctx,String key){
        if(ctx == null || TextUtils.isEmpty(key)){
            return null;
        }
        String markValue = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if(packageManager != null){
                ApplicationInfo bundle = packageManager.getApplicationInfo(
                        ctx.getPackageName(),
                        PackageManager.GET_META_DATA);
                if(bundle != null && bundle.metaData != null){
                    markValue = bundle.metaData.getString(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();  
        }
        return markValue;
    }
    
    /**
     * Log.Initialze runs before this class's first Log call, so that call and every later log line
     * find it already configured.
     */
    public appApplication(){
    	Log.Initialze(true, android.util.Log.VERBOSE);
    	Log.i(TAG, "[HARRY]: ctor : " + mInitServiceSelf + " [" + this + "]");
    	MyApplication = this;
    }
    
    /**
     * Returns whichever instance the constructor stored last, and constructs one directly only
     * when none exists yet.
     */
    public static appApplication getApplication(){
        if (MyApplication == null){
            Log.d(TAG, "[HARRY]:appApplication getApplication, create new application instance!");
            MyApplication = new appApplication();
        }
        return MyApplication;
    }
    
    @Override
    public void onCreate() {
        Log.d(TAG, "[HARRY]:appApplication onCreate!");
        super.onCreate();
        // Stored in AllyPlatformEntry's static field here, so the bridge is in place before any
        // activity of the process starts.
        mAppAllyInterface = new AllyCsdkInterface();
        AllyPlatformEntry.mAllyInterface = mAppAllyInterface;
        //TalkingData
        TCAgent.LOG_ON = true;
        TCAgent.init(getApplicationContext());
        TCAgent.setReportUncaughtExceptions(false);
        // Both values are null when their meta-data key is missing, and they are passed to
        // TalkingDataGA.init as they are.
        final String GA_APPID = getAppMetaData(getApplicationContext(),"GA_APP_ID");
        final String GA_CHANNEL = getAppMetaData(getApplicationContext(),"GA_CHANNEL_ID");
        TalkingDataGA.sPlatformType = 1;
        TalkingDataGA.init(getApplicationContext(), GA_APPID, GA_CHANNEL);
        // Scans the running processes for the entry with this pid; szProcessName stays null if
        // none matches.
        int nPid = android.os.Process.myPid(); 
        ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE); 
        for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
        	if (appProcess.pid == nPid) { 
                szProcessName = appProcess.processName;
                break;
            }
        }
        Log.d(TAG, "Process Info: ID:" + nPid + "Name:" + szProcessName);
        szChannelName = getAppMetaData(getApplicationContext(), "ASC_ChannelName");
        Log.d(TAG, "**********************************************************");
        Log.d(TAG, "Custom Param: " + szChannelName);
        Log.d(TAG, "**********************************************************");
    }
    
    @Override
    public void onTerminate() {
        Log.d(TAG, "[HARRY]:appApplication onTerminate!");
        super.onTerminate();
    }
}
