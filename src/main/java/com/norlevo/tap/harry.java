/*
 * Cocos2d-x game activity that loads the native game library, sets up storage config and three
 * dialogs, and shows those dialogs on request. At class load, the static block picks the patched
 * library file or the packaged one. The static entry points sayHello, OpenAlterEditText and
 * OpenLoadedlibDialog post a message to mHandler, whose callback fills in and shows the matching
 * dialog. The edit dialog's buttons report back through the native GetInput, and GetInputString
 * returns the typed text. exitGame is the common shutdown path and ends by killing the process.
 */
package com.norlevo.tap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.game.framework.PluginWrapper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import sdk.Common.EmojiUtil;
import sdk.Common.Log;
import sdk.ally.AllyPlatformEntry;
import sdk.appNative;

public class harry extends Cocos2dxActivity {
	private static final String TAG = "harry";
	private static AlertDialog mDialog = null;
	private static AlertDialog mEditDialog = null;

	private static AlertDialog mLoadlibDialog = null;
	private static EditText mEditText = null;
	private static harry context = null;
	private static final int dialog_Alter = 1;
	private static final int dialog_EdiTtext = 2;
	private static final int dialog_loadlib  = 3;
	private static final int Join_QQ_Group  = 4;

	/**
	 * Created during class initialization with no explicit Looper, so it dispatches on the thread
	 * that first initializes the class. msg.obj is a String array holding the title, the message
	 * and, for the edit dialog, the initial text. The dialogs it touches must already have been
	 * built in onCreate when a message arrives.
	 */
	private static Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == dialog_Alter) {
				String[] title_msg_list = (String[]) msg.obj;
				mDialog.setTitle(title_msg_list[0]);
				mDialog.setMessage(title_msg_list[1]);
				mDialog.show();
				Log.d(TAG, "[HARRY]: AlertDialog.show!");
			} else if (msg.what == dialog_EdiTtext) {
				// The EditText is built once and reused by every later edit dialog.
				if (mEditText == null) {
					mEditText = new EditText(context) {
						@Override
						protected void onTextChanged(CharSequence text,
								int start, int before, int count) {
							// When the text contains emoji, it is replaced by the filtered text
							// and the cursor is moved to the end.
							if (EmojiUtil.containsEmoji(getText().toString())) {
								Toast.makeText(context.getApplicationContext(),"内容中含有表情被过滤", Toast.LENGTH_SHORT).show();
								setText(EmojiUtil.filterEmoji(getText().toString()));
								setSelection(getText().toString().length());
							}
						}
					};

					mEditText.setSingleLine(true);
					mEditText.setFocusable(true);
					mEditDialog.setView(mEditText);
				}
				mEditText.setSelectAllOnFocus(true);
				mEditText.selectAll();
				String[] title_msg_list = (String[]) msg.obj;
				mEditDialog.setTitle(title_msg_list[0]);
				mEditDialog.setMessage(title_msg_list[1]);
				mEditText.setHint(appConfig.mInPutMsg);
				// Index 2 seeds the field, so edit-dialog messages need three entries; an empty
				// entry clears the previous text.
				if (title_msg_list[2].length() > 0) {
					mEditText.setText(title_msg_list[2]);
					Log.d(TAG, "old: " + title_msg_list[2]);
				} else {
					mEditText.setText("");
				}
				mEditDialog.show();
				Log.d(TAG, "[HARRY]: mEditDialog.show!");

			}else if (msg.what == dialog_loadlib) {
				String[] title_msg_list = (String[]) msg.obj;
				mLoadlibDialog.setTitle(title_msg_list[0]);
				mLoadlibDialog.setMessage(title_msg_list[1]);
				mLoadlibDialog.show();
				Log.d(TAG, "[HARRY]: loadlobDialog.show!");
			}else if (msg.what == Join_QQ_Group) {
				Toast.makeText(context,"未安装手机QQ或安装的版本不支持", Toast.LENGTH_SHORT).show();
			}else {
				Log.e(TAG, "ERROR: 没用处理的对话框消息");
			}
			return true;
		}
	});

	// Prefer the patched native library when one exists on disk
	static {
		// The catch and the final else both fall back to the packaged cocos2dcpp library. The
		// catch includes UnsatisfiedLinkError, so a failed load of the patch file still leads to a
		// loaded library.
		appConfig.selectLoadLibrary();
		if(appConfig.mLoadLibraryStatus == appConfig.mLoadLibraryNative){
			Log.d(TAG, "[HARRY]: Load Libratry In APK![1]");
			System.loadLibrary("cocos2dcpp");
		}else if(appConfig.mLoadLibraryStatus == appConfig.mLoadLibraryPatch){
			try{
				Log.d(TAG, "[HARRY]: Load Libratry In Patch!");
				System.load(appConfig.mLocalLibFile);
			}catch(Exception | UnsatisfiedLinkError e){
				Log.d(TAG, "[HARRY]: Load Libratry In APK![2]");
				System.loadLibrary("cocos2dcpp");
			}
		}else{
			Log.d(TAG, "[HARRY]: Load Libratry In APK![3]");
			System.loadLibrary("cocos2dcpp");
		}
	}

	/**
	 * OK calls appNative.initRestartGameTag and then exits the game. The cancel listener is empty,
	 * so it only closes the dialog.
	 */
	private void initAlterdialog() {
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setButton(appConfig.mOkBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d(TAG, "game prepares to exit!");
						appNative.initRestartGameTag();
						exitGame();
					}
				});
		mDialog.setButton2(appConfig.mCancelBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	/**
	 * OK passes 1 and cancel passes 0 to the native GetInput, and both then hide the soft
	 * keyboard.
	 */
	private void initEdiTtextdialog() {
		mEditDialog = new AlertDialog.Builder(this).create();
		mEditDialog.setButton(appConfig.mOkBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d(TAG, "Game read the Input");
						harry.GetInput(1);
						ForceHideKeyBord();
					}
				});
		mEditDialog.setButton2(appConfig.mCancelBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						harry.GetInput(0);
						ForceHideKeyBord();
					}
				});
	}

	/**
	 * Both buttons exit the game.
	 */
	private void initloadlibdialog() {
		mLoadlibDialog = new AlertDialog.Builder(this).create();
		mLoadlibDialog.setButton(appConfig.mOkBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						exitGame();
					}
				});
		mLoadlibDialog.setButton2(appConfig.mCancelBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						exitGame();
					}
				});
	}
	
	/**
	 * Reads the shared EditText, so it needs the edit dialog to have been shown at least once. An
	 * empty string is logged as 0.
	 */
	public static String GetInputString() {
		String input = mEditText.getText().toString();
		if (input.length() > 0) {
			Log.d(TAG, "new: " + input);
		} else {
			Log.d(TAG, "new: 0");
		}
		return input;
	}

	public static native void GetInput(int ok);
	
	public static String GetLocalResPath() {
		return appConfig.mLocalFilesPath;
	}
	
	public static void sayHello(String[] msgString) {
		openMixedDialog(msgString, dialog_Alter);
	}

	public static void OpenAlterEditText(String[] msgString) {
		openMixedDialog(msgString, dialog_EdiTtext);
	}
	
	/**
	 * Builds a URI that ends in key and starts whatever activity handles it. Returns false when
	 * startActivity throws, for example when no installed app handles the URI.
	 */
	public static boolean joinQQGroup(String key) {	
	    Intent i = new Intent();	
	    i.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));	   
	    boolean bSucess = false;
	    try {	
	        context.startActivity(i);
	        bSucess = true;
	    } catch (Exception e) {	
	        bSucess = false;
	    }
	    return bSucess;
	}

	public static void OpenLoadedlibDialog(String[] msgString) {
		openMixedDialog(msgString, dialog_loadlib);
	}

	public static native void loadlibOverRestartGame();
	public static native void setFailTag(int failtag);

	/**
	 * Only queues the request, so the caller does not wait; the dialog appears later on mHandler's
	 * thread.
	 */
	public static void openMixedDialog(String[] msgString, int type) {
		Message message = new Message();
		message.what = type;
		message.obj = msgString;
		mHandler.sendMessage(message);
	}

	private void ForceHideKeyBord() {
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}
	
	public static native void exitApp();
	
	/**
	 * The platform exit, the restart broadcast and the native exitApp all run before killProcess,
	 * which ends the process.
	 */
	public static void exitGame() {
		Log.d(TAG, "[HARRY]: exitGame!");
		AllyPlatformEntry.exit();
		appNative.sendRestartBroadcast();
		exitApp();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	PowerManager.WakeLock mWakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The wake lock is not reference counted, so one release cancels all earlier acquires. It
		// is taken here and in onResume, and released in onPause.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE); 
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST"); 
		mWakeLock.setReferenceCounted(false);
		mWakeLock.acquire();

		// context must be set before the dialogs and the handler use it. appNative.initiaize(this)
		// runs before loadConfig, which reads appNative.mAppActivity. The dialogs are built after
		// loadConfig, so their buttons get the loaded labels.
		context = this;
		context.setVisible(false);
		Log.d(TAG, "[HARRY]:Android App start to run!");
		appNative.initiaize(this);
		appConfig.loadConfig();
		initAlterdialog();
		initloadlibdialog();
		initEdiTtextdialog();
		PhoneInfo.InitPhoneInfo(this);
		AllyPlatformEntry.initiaize(this);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests 5-6-5 bit RGB with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5,6,5,0,16,8);	
		return glSurfaceView;
	}
	
	@Override
	protected void onRestart() {
		PluginWrapper.onRestart();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		PluginWrapper.onStop();
		super.onStop();
	}

	@Override
	protected void onPause() {
		PluginWrapper.onPause();
		mWakeLock.release();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		PluginWrapper.onDestroy();
		Log.d(TAG, "[HARRY]:Android App start to destroy!");
		// exitGame ends by killing the process.
		exitGame();
		super.onDestroy();
		mWakeLock.release();
	}

	@Override
	protected void onResume() {
		PluginWrapper.onResume();
		mWakeLock.acquire();
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PluginWrapper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		PluginWrapper.onNewIntent(intent);
		super.onNewIntent(intent);
	}
	
}
