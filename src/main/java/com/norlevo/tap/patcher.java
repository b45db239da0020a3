/*
 * Runs a native patch step before the game starts and shows its progress. onCreate stores this
 * activity in mPather, sets up the views and dialog, hands the appConfig paths to the native
 * startPatch, and starts a timer that polls getProgress once polling is enabled. The static
 * methods updateRequest, updateProgress, unpackApk and startGame all act on the activity held in
 * mPather, so onCreate must run before any of them. m_bEnableSchdule gates the polling and is
 * cleared while a prompt, unpacking or the game launch is in progress.
 */
package com.norlevo.tap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yq.qmbjw.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import sdk.Common.SystemUtilitys;
import sdk.Common.utilitys;
import sdk.appNative;

public class patcher extends Activity {
	
	public static final String TAG = "patcher";
	
	private SPercnetData m_sPercentData = new SPercnetData();
	private Timer mTimer;
	/**
	 * Read on the Timer thread and written from dialog clicks and the static methods, hence
	 * volatile; while false, each timer tick returns without calling getProgress.
	 */
	private volatile boolean m_bEnableSchdule = false;
	
	/// JNI function
	public native void sayHello(String m_sHelloMsg);
	public native SPercnetData getStructArray(SPercnetData sPercentData);
	public native int startPatch(String m_sAssetsPath,String m_sEncryptionPath,String m_sUrlPath,String m_sFileName);
	public native void updateCommand(int m_bCommandId);
	public native String getProgress();
	public native void initPackageResourcePath(String path);
	public native void setJNIEnv();
	
///////////////////////JNI call/////////////////////////////////////
	static{
		// Both libraries load once during class initialisation, before any native method here can
		// be called.
		System.loadLibrary("zip");
		System.loadLibrary("patcher");
	}
	
	/**
	 * Bit flags combined into one patch tag and tested with masks, so each must stay a distinct
	 * single bit.
	 */
	private static final int UPDATE_TAG_NONE = 0x00;
	private static final int UPDATE_TAG_APK = 0x01;
	private static final int UPDATE_TAG_LIB = 0x02;
	private static final int UPDATE_TAG_RES = 0x04;
	private static final int UPDATE_TAG_FULLAPK = 0x08;
	private static final int UPDATE_TAG_Exception = 0x20;
	/**
	 * Sent through updateCommand when the user confirms the dialog: REPEAT after a tag carrying
	 * the exception bit, NORMAL otherwise.
	 */
	private static final int UPDATE_COMMAND_NORMAL = 0x01;
	private static final int UPDATE_COMMAND_REPEAT = 0x02;
	
	/// UI refresh messages
	private static final int Refresh_None = 0;
	/**
	 * Message codes for mUiRefreshHandler, counting up from Refresh_None (1 to 4).
	 */
	private static final int Refresh_Immediately = Refresh_None+1;
	private static final int UNPACK_START = Refresh_Immediately +1;
	private static final int UNAPCK_COMPLETE = UNPACK_START+1;
	private static final int RestartPatch = UNAPCK_COMPLETE + 1;
	/**
	 * Static so the static methods can reach the views; they are set in onCreate.
	 */
	private static TextView mTextViewInfo = null;
	private static ProgressBar myProgressBar = null;
	private static patcher mPather = null;
	private static AlertDialog mDialog  = null;
	private static String m_sPercentInfo;
	private static int m_iPercent = 0;
	private static int m_iPatchTag = UPDATE_TAG_NONE;
	
	
	/**
	 * When true, onCreate skips patching and goes straight to startGame.
	 */
	private static boolean mIngorePatch = false;
	/**
	 * 如果本地路径不存在,自己创建.
	 * 
	 * @param path
	 * @return 是否创建成功
	 */
	public static boolean createPath(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return file.mkdirs();
		}
		return true;
	}
	
	private void initAlterdialog()
	{
		// Built once in onCreate and reused by mHandler for every prompt; touching outside does
		// not cancel it, so the user must press a button.
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setButton(appConfig.mOkBtn,new OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) { 
				if((m_iPatchTag & UPDATE_TAG_Exception) == UPDATE_TAG_Exception)
					updateCommand(UPDATE_COMMAND_REPEAT);
				else
					updateCommand(UPDATE_COMMAND_NORMAL);
				// Polling resumes after the command, so the next timer tick refreshes the bar.
				m_bEnableSchdule = true;
			}
		});  
		mDialog.setButton2(appConfig.mCancelBtn,new OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) { 
				// Cancel ends the whole process, not just this activity.
				Process.killProcess(Process.myPid());
			}
		}); 
	}	
	
	/**
	 * Ignores msg.what and expects obj to be a two-element String array holding the title and then
	 * the message.
	 */
	private static Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String[] dataInfo = (String[])msg.obj;
			mDialog.setTitle(dataInfo[0]);
			mDialog.setMessage(dataInfo[1]);
			mDialog.show();
			return true;
		}
	});
	
	public static void updateRequest(int iPatchTag,int apkPathSize,int resPathSize,int libPathSize)
	{
		m_iPatchTag = iPatchTag;
		// Masks are 0x09 (APK or full APK) and 0x06 (resource or lib); adding the flags works
		// because the bits are distinct.
		int gApkPart = (m_iPatchTag & (UPDATE_TAG_APK + UPDATE_TAG_FULLAPK));
		int gResPart = (m_iPatchTag & (UPDATE_TAG_RES + UPDATE_TAG_LIB));
		String message;

		// Checked first, so the exception bit wins over any size bits; RestartPatch also resets
		// the bar and stops polling before the retry prompt appears.
		if ((m_iPatchTag & UPDATE_TAG_Exception) == UPDATE_TAG_Exception) {
			mPather.mUiRefreshHandler.sendEmptyMessage(RestartPatch);
			message = "\u7f51\u7edc\u5f02\u5e38\uff0c\u662f\u5426\u91cd\u8bd5\u66f4\u65b0\uff1f";
		}else if (gApkPart > 0) {
			// Integer division: 3,500,000 bytes gives 3 MB, while 500,000 bytes gives 0 and falls
			// back to 500000/1024 = 488 KB.
			int m_iUpdateSize = (apkPathSize/(1024*1024));
			if(m_iUpdateSize==0) {
				message = "\u672c\u6b21\u9700\u8981\u4e0b\u8f7d\u7684\u5305\u5927\u5c0f\u4e3a: "+(apkPathSize/1024)+" KB";
				}
			else {
				message = "\u672c\u6b21\u9700\u8981\u4e0b\u8f7d\u7684\u5305\u5927\u5c0f\u4e3a: "+m_iUpdateSize+" MB";
				}
			Log.d(TAG, "updateRequest:"+message);
		} 
		else if (gResPart > 0) {
			// Resource and lib sizes are summed, e.g. 300,000 + 200,000 = 500,000 bytes, which is
			// 0.48 MB, below 1, so the prompt shows 488.3 KB.
			float m_iResPart = resPathSize + libPathSize;
			float m_iSize = (m_iResPart/(1024.0f*1024.0f));
			if(m_iSize<1.0f){
				message = "\u672c\u6b21\u9700\u8981\u66f4\u65b0\u8d44\u6e90\u6587\u4ef6\uff0c\u66f4\u65b0\u603b\u5927\u5c0f\u4e3a: "+String.format("%.1f",(m_iResPart/(1024.0f)))+" KB";
			}
			else {
				message = "\u672c\u6b21\u9700\u8981\u66f4\u65b0\u8d44\u6e90\u6587\u4ef6\uff0c\u66f4\u65b0\u603b\u5927\u5c0f\u4e3a: "+String.format("%.1f",m_iSize)+" MB";			
			}
			Log.d(TAG, "updateRequest:"+message);
		} 
		else {
			// With no relevant bit set, no dialog is shown and polling is not re-enabled here.
			Log.d(TAG, "\u672c\u6b21\u4e0d\u9700\u8981\u66f4\u65b0");
			return;
		}
		
		String[] strarray = new String[2];
		strarray[0] = "\u66f4\u65b0\u4fe1\u606f";
		strarray[1] = message;   
		Message MsgInfo = new Message();
		MsgInfo.what = Refresh_Immediately;
		MsgInfo.obj = strarray;
		mHandler.sendMessage(MsgInfo);
	}
	
	/**
	 * Stops polling, then unpacks and installs on a background thread so the UI thread stays free
	 * for the status messages.
	 */
	public static void unpackApk(int iPatchTag) {
		m_iPatchTag = iPatchTag;
		mPather.m_bEnableSchdule = false;
		new Thread(new Runnable() {
			public void run() {

				String ApkPath = appConfig.mPatchFullAPKFile + "/"
						+ appConfig.mApkName;
				int m_iFullApk = m_iPatchTag & UPDATE_TAG_FULLAPK;

				sdk.Common.Log.d(TAG, "[FullApkPath]:" + ApkPath + "[resultAPK Tag:]"
						+ m_iFullApk);
				if (m_iFullApk == 0) {
					mPather.mUiRefreshHandler.sendEmptyMessage(UNPACK_START);
					
					// Without the full-APK bit, this app's own installed package is unzipped and
					// its assets moved into the local files path, and the APK from the patch
					// folder is installed.
					SystemUtilitys.unZip(mPather.getApplicationContext().getPackageCodePath(), appConfig.mLocalUnZipFilesPath);
					SystemUtilitys.fileMove(appConfig.mLocalUnZipFilesPath+"assets/",
							   appConfig.mLocalFilesPath+"/assets/");
					
					ApkPath = appConfig.mPatchAPKFile + "/" + appConfig.mApkName;
					sdk.Common.Log.d(TAG, "[HARRY]: find jni apk:" + ApkPath);
				}
				// Sent in both branches, just before the install starts.
				mPather.mUiRefreshHandler.sendEmptyMessage(UNAPCK_COMPLETE);
				// Only for a full APK, the local files path is cleared before the install.
				if (m_iFullApk == UPDATE_TAG_FULLAPK)
						deletePatchPath();
				installAPK(ApkPath);
			}
		}).start();

	}
	
	private void setTimerTask() {
		// First tick after one second, then every second, on the Timer's own thread.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(m_bEnableSchdule == false) return;
				String infoStrData = patcher.this.getProgress();			
				// getProgress must return "percent-text"; "42-Loading" sets the bar to 42 with
				// text "Loading", and anything after a second dash is dropped.
				String[] temp = infoStrData.split("-");
				Message msg = mPather.mUiRefreshHandler.obtainMessage();
				msg.what = Refresh_Immediately;
				Bundle data = new Bundle();
				data.putInt("Percent",Integer.parseInt(temp[0]));
				data.putString("DataInfo", temp[1]);
				msg.setData(data);
				msg.sendToTarget();
			}
		}, 1000,1000);
	}

	public static void installAPK(String Apkname) {
		File apkfile = new File(Apkname);
		// A missing file is logged and the install is skipped.
		if (!apkfile.exists()) {
			sdk.Common.Log.d(TAG, "[HARRY]: install apk:" + Apkname + " {"
					+ "Failed" + "}");
			return;
		}
		SystemUtilitys.modifyPathPermission(Apkname);
		sdk.Common.Log.d(TAG, "[HARRY]: start to install apk:" + Apkname);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		// NEW_TASK is set on the intent, which is started from appNative.mAppActivity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appNative.mAppActivity.startActivity(i);
		sdk.Common.Log.d(TAG, "[HARRY]: finish install apk:");
	}

	public static void updateProgress(int percent, String info) {
		m_iPercent = percent;
		m_sPercentInfo = info;
		// Turns polling back on so the bar refreshes within a second.
		mPather.m_bEnableSchdule = true;
	}
	
	public static void startGame(){
		// Polling stops first; after a 200 ms pause on a background thread, the next activity
		// starts and this one finishes, and an interrupt skips the launch.
		mPather.m_bEnableSchdule = false;
		final Intent intent = new Intent(mPather, harry.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		new Thread(new Runnable() {
		    public void run() {
		    	try {
		    		Thread.sleep(200);
		    		mPather.getApplicationContext().startActivity(intent);
		    		mPather.finish();
		    		return;
		    	} catch (InterruptedException e) {
		    		e.printStackTrace();
		   }
		}
		}).start();
	}
	
	/**
	 * Within this class, called only from unpackApk for a full-APK install.
	 */
	public static void deletePatchPath(){
		utilitys.deleteFile(appConfig.mLocalFilesPath,0);
		Log.d(TAG, "deletePatchPath for installing Full_apk success");
	}
	
	public static String getPackageAssertsPath(){
		return mPather.getPackageResourcePath();
	}
	
	private Handler mUiRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UNPACK_START:
				myProgressBar.setVisibility(View.INVISIBLE);
				mTextViewInfo.setText("\u89e3\u538b\u4e2d...");
				break;
			case UNAPCK_COMPLETE:
				mTextViewInfo.setText("\u5b89\u88c5\u6e38\u620f...");
				break;
			case Refresh_Immediately:
				int percent;
				// The bar may have been hidden by UNPACK_START or RestartPatch, so each refresh
				// shows it again.
				if (!myProgressBar.isShown()) {
					myProgressBar.setVisibility(View.VISIBLE);
				}
				Bundle data = msg.getData();
				percent = data.getInt("Percent");
				String vInfo = data.getString("DataInfo");
				myProgressBar.setProgress(percent);
				mTextViewInfo.setText(vInfo);
				break;

			case RestartPatch:
				myProgressBar.setVisibility(View.INVISIBLE);
				myProgressBar.setProgress(0);
				mTextViewInfo.setText("\u68c0\u67e5\u66f4\u65b0...");
				// Polling stays off until the user answers the retry dialog.
				m_bEnableSchdule = false;
				break;
			}
		}
	};
	
	//////////////////////////////////////////////////////////////////////	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);  		
		setContentView(R.layout.patcher);
		// mPather is set before appNative.initiaize and startPatch, so the static methods find
		// this activity.
		mPather = this;
		appNative.initiaize(this);
		mTextViewInfo = (TextView) findViewById(R.id.textinfo);
		mTextViewInfo.setText("\u68c0\u67e5\u66f4\u65b0...");
		myProgressBar = (ProgressBar) findViewById(R.id.progressBar_update);
		myProgressBar.setVisibility(View.INVISIBLE);
		setJNIEnv();
		if(mIngorePatch)
			startGame();
		else{
			// The dialog must exist before startPatch, since updateRequest shows its prompt
			// through mDialog.
			initAlterdialog();
			startPatch(appConfig.mInternalPath,appConfig.mLocalFilesPath,appConfig.mSdkDataPath,appConfig.mApkName);
		}

		// The timer is created in both branches, but it does nothing until polling is enabled.
		mTimer = new Timer();
		setTimerTask();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the polling task from firing after the activity is gone.
		mTimer.cancel();
	}
}
