/*
 * Keeps process-wide static references to the game's Activity and its application Context, and
 * uses them to start LaunchService once and to broadcast a restart request under LaunchService's
 * action. initiaize must be called first, because startService and sendRestartBroadcast
 * dereference those fields. A restart takes two steps: initRestartGameTag sets a flag, and the
 * next sendRestartBroadcast sends the broadcast and clears the flag, so repeated sends go out
 * once.
 */
package sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

import com.norlevo.remote.LaunchService;

public class appNative {
	public static final String TAG="appNative";
	/**
	 * Must match LaunchService's class name, because startService compares it with the class names
	 * of running services.
	 */
	private static final String mLaunchService = "com.norlevo.remote.LaunchService";
	
	public static Context 				mAppContext=null;
	public static Activity 				mAppActivity=null;
	public static int                   mRestartGameType=0;
	
	//标记需要重启游戏
	public static void initRestartGameTag()
	{
		mRestartGameType=1;
	}
	
	public static void initiaize(Activity actvity)
	{
		mAppActivity=actvity;
		mAppContext=mAppActivity.getApplicationContext();
	}
	
	public static void sendRestartBroadcast()
	{
		if (mRestartGameType==1)
		{
			// Cleared before sending, so a second call without a new initRestartGameTag sends
			// nothing.
			mRestartGameType=0;
			Log.i( TAG,"[HARRY]: sendRestartBroadcast: ["+mAppActivity+"]" );
        	Intent broadcastIntent = new Intent(LaunchService.BROADCAST_ACTION);
    	    Bundle bundle=new Bundle();
    	    bundle.putInt(LaunchService.SERVICE_OP, LaunchService.FLAG_RESTARTGAME);
    	    broadcastIntent.putExtras(bundle);
    	    mAppActivity.sendBroadcast(broadcastIntent);
		}
	}
	
	public static void startAllService()
	{
	    startService( mLaunchService,  LaunchService.class);       
	}
	
	public static void startService(String serviceName, Class<?> serviceClass)
	{
		boolean found=false;
        ActivityManager am = (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo service : services)
	    {
	    	// Matches on class name only, so a running service with that name in another package
	    	// also counts as found.
	    	if (serviceName.equals(service.service.getClassName()))
	        {
	    		found=true;
	            Log.i( TAG,"[HARRY]: Service: "+serviceName+" already running!" );
	    		break;
	    	}
	    }
	    
	    if (!found)
	    {
	    	// Started from the Activity, not the stored application Context, so mAppActivity must
	    	// still be set.
	    	Intent intent = new Intent(mAppActivity, serviceClass);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	
	    	// 启动Service
	    	mAppActivity.startService(intent);
	    	
		}
	}
}
