/*
 * Shows a splash screen, starts the native SDK and its services, and loads the app config. A
 * worker thread then waits one second and checks the network. With no network, it has a
 * main-thread Handler show a dialog that offers to turn on Wi-Fi or mobile data. The worker waits
 * until mLoopFlag is false (set when the network is up, on a dialog choice, or on Back in the
 * dialog) and until a second has passed since onCreate. It then starts patcher in a new task and
 * finishes this activity.
 */
package com.norlevo.tap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import com.yq.qmbjw.R;

import sdk.Common.Log;
import sdk.Common.SystemUtilitys;
import sdk.appNative;

public class WelcomeActivity extends Activity {
	private static final String TAG = "WelcomeActivity";
	private final static int dialog_network_Alter = 1;
	/**
	 * Used both as the first sleep and as the minimum time on screen, so the second wait loop
	 * usually ends after one 100 ms nap.
	 */
	private static final int mLoadSplashTime = 1*1000;  /*one second*/
	/**
	 * Set to true on each launch; read by the splash's worker thread.
	 */
	private static volatile boolean mLoopFlag = true;  /*stops the splash wait loop after user select*/
	private static long mLoopTimetick = 0;
	private static long mLoopEndTimetick = 0;
	/**
	 * Built by initAlterdialog in onCreate before the worker thread starts, so the handler always
	 * finds it set.
	 */
	private static AlertDialog mDialog = null;
	
	private void initAlterdialog(){
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() { 
            public boolean onKey(DialogInterface dialog, int keyCode, 
                    KeyEvent event) { 
            	// A first Back press on the dialog releases the wait; returning false lets the
            	// dialog still handle the key itself.
            	if (keyCode == KeyEvent.KEYCODE_BACK   
                        && event.getRepeatCount() == 0) { 
            		mLoopFlag = false;
                } 
                return false; 
            } 
        });
        mDialog.setButton("开启WIFI网络", 
        		new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
	        		SystemUtilitys.toggleWiFi(true);
	        		mLoopFlag = false;
	        		mDialog.dismiss();
        		}
        		}
        	);        
        mDialog.setButton3("开启移动网络", 
        		new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {	        		
	        		SystemUtilitys.toggleMobileData(true);
	        		mLoopFlag = false;
	        		mDialog.dismiss();
        		}
        		}
        	);    
        // Only clears the flag; the dialog dismisses itself after a button click.
        mDialog.setButton2("取消", 
        		new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			mLoopFlag = false;
        		}
        		}
        	);
	}
	/*shows the network alert dialog*/
	private static Handler mHandler = new Handler(new Handler.Callback(){
				public boolean handleMessage(Message msg){
					if(msg.what == dialog_network_Alter){
						mDialog.setTitle("友情提示");
				        mDialog.setMessage("网络连接有问题, 是否打开WIFI,或者移动网络?");
				        mDialog.show();
					}
					else{
						Log.e(TAG, "ERROR: 没用处理的对话框消息");
					}
					return true;
				}
				}
		);
	private void initializeAction(){
		int ntwork = SystemUtilitys.getNetworkInfo();
		// A result of 0 is taken as no network; any other value ends the wait at once so the
		// splash moves on.
		if(ntwork == 0){
			Message msg = new Message();
			msg.what = dialog_network_Alter;
			mHandler.sendMessage(msg);
		}
		else{
			mLoopFlag = false;
		}
	}
	
	
	
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);	
		Log.d(TAG,"start to show the splash.");
	    
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.harry_login_splash);
	    appNative.initiaize(this);
	    appNative.startAllService();	 
	    appConfig.loadConfig();

	    // Reset on each launch because the static value survives from an earlier launch in the
	    // same process.
	    mLoopFlag = true;
	    mLoopTimetick = System.currentTimeMillis();
	    mLoopEndTimetick = mLoopTimetick+mLoadSplashTime;
	    initAlterdialog();
	    final Intent intent = new Intent(this, patcher.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    Thread b = new Thread(new Runnable(){
	        @Override
	        public void run() {
	            try {	  	
	            	// Traced timing: with a network, the flag clears at about 1000 ms, each loop
	            	// sleeps 100 ms once, and patcher starts at about 1.2 s.
	            	Thread.sleep(mLoadSplashTime );
	            	initializeAction();  
	            	///should wait the dialog running.
	            	do{	            		
	            		Thread.sleep(100);
	            	}while(mLoopFlag== true);
	            	do{	            		
	            		Thread.sleep(100);
	            	}while(System.currentTimeMillis()<= mLoopEndTimetick);
	            	// The application context needs the FLAG_ACTIVITY_NEW_TASK set above to start
	            	// an activity.
	            	getApplicationContext().startActivity(intent); 
	            	WelcomeActivity.this.finish();
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            } 
	        }
	    });
	    b.start();		
   	}
	
	public void onDestroy() {
	    super.onDestroy();	 
	 }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Back is consumed and only logged, so the user cannot leave the splash with it.
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	 Log.i(TAG, "WARNINIG: 网络连接不通!" );
            return true; 
        } 
        return super.onKeyDown(keyCode, event); 
}
}
