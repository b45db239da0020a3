/*
 * Robolectric tests of the app's start path. They cover the application installing the partner
 * platform and analytics, and the splash screen writing its config, creating folders and starting
 * LaunchService before patcher. They also cover the no-network dialog and its three buttons, and
 * patcher handing off to the harry game screen with its wake lock and registrations.
 */
package com.norlevo.tap;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.framework.PluginWrapper;
import com.tendcloud.tenddata.TalkingDataGA;
import com.yq.qmbjw.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import host.StartApp;
import sdk.appNative;
import sdk.ally.AllyPlatformEntry;
import sdk.gameSdk.AllyCsdkInterface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void applicationInstallsPlatformAndAnalytics() {
		assertTrue(app instanceof appApplication);
		assertTrue(AllyPlatformEntry.mAllyInterface instanceof AllyCsdkInterface);
		// The analytics app id and channel are set when the application is created.
		assertEquals("GA-STAND-IN-APP", TalkingDataGA.sAppId);
		assertEquals("xiaomi", TalkingDataGA.sChannel);
		ShadowLog.LogItem last = null;
		// Several Custom Param lines can be logged, so only the last one is checked.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(appApplication.TAG)) {
			if (item.msg.startsWith("Custom Param")) last = item;
		}
		assertEquals("Custom Param: xiaomi", last.msg);
	}

	@Test
	public void splashLoadsConfigAndStartsServiceThenPatcher() throws Exception {
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		TextView title = (TextView) ((ViewGroup) shadowOf(splash).getContentView()).getChildAt(0);
		assertEquals(app.getString(R.string.app_name), title.getText().toString());
		// The splash stores its chosen data path in the user config preferences.
		String path = app.getSharedPreferences(appConfig.mUserConfig, Context.MODE_PRIVATE)
				.getString("initialize_sdcard_path_postion", null);
		assertEquals(appConfig.mSdkDataPath, path);
		// The assets folder and the patch folder exist once the splash has run.
		assertTrue(new File(appConfig.mLocalFilesPath + "/assets").isDirectory());
		assertTrue(new File(appConfig.mPatchAPKFile).isDirectory());
		Intent service = shadowOf(app).peekNextStartedService();
		assertEquals("com.norlevo.remote.LaunchService", service.getComponent().getClassName());
		// LaunchService is started, then patcher, and the splash finishes within a second.
		Intent next = StartApp.nextActivity(app);
		assertEquals(patcher.class.getName(), next.getComponent().getClassName());
		StartApp.runUntil(splash::isFinishing, 1000);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void noNetworkDialogTurnsNetworkOn() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// No active network and Wi-Fi turned off make the splash ask before going on.
		shadowOf(cm).setActiveNetworkInfo(null);
		wifi.setWifiEnabled(false);
		AlertDialog dialog = splashDialog();
		assertEquals("网络连接有问题, 是否打开WIFI,或者移动网络?", shadowOf(dialog).getMessage());
		// The positive button turns Wi-Fi on, closes the dialog and moves on to patcher.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(wifi.isWifiEnabled());
		assertFalse(dialog.isShowing());
		assertEquals(patcher.class.getName(), StartApp.nextActivity(app).getComponent().getClassName());

		AlertDialog again = splashDialog();
		// While the dialog waits, the splash does not finish; the neutral button turns on mobile
		// data.
		StartApp.runUntil(splash::isFinishing, 1000);
		assertFalse(splash.isFinishing());
		click(again, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(tm.isDataEnabled());

		// The negative button enables no network but still moves on to patcher.
		click(splashDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(patcher.class.getName(), StartApp.nextActivity(app).getComponent().getClassName());
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idles the main looper so the work the click posts runs before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The latest splash, kept so a test can check whether it finishes.
	 */
	private WelcomeActivity splash;

	private AlertDialog splashDialog() throws Exception {
		splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Waits up to ten seconds for a dialog to be showing.
		StartApp.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void patcherStartsGameScreen() throws Exception {
		patcher p = Robolectric.buildActivity(patcher.class).setup().get();
		// patcher shows its checking text and starts harry.
		assertEquals("检查更新...", ((TextView) p.findViewById(R.id.textinfo)).getText().toString());
		Intent next = StartApp.nextActivity(app);
		assertEquals(harry.class.getName(), next.getComponent().getClassName());

		appNative.initiaize(p); // as the splash does, so the patched library path is this app's
		appConfig.loadConfig();
		// Puts a file at the patched library path before the game screen is built.
		Files.write(Paths.get(appConfig.mLocalLibFile), new byte[] { 1, 2, 3 });
		ActivityController<harry> screen = Robolectric.buildActivity(harry.class, next).setup();
		harry game = screen.get();
		assertTrue(shadowOf(game).getContentView() instanceof Cocos2dxGLSurfaceView);
		// The game screen holds a wake lock only while it is resumed.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		screen.pause();
		assertFalse(lock.isHeld());
		screen.resume();
		assertTrue(lock.isHeld());
		// Creating the game screen registers it with PhoneInfo, fills in the device model and sets
		// PluginWrapper's context.
		assertEquals(game, PhoneInfo.mAppActivity);
		assertNotEquals("MODEL", PhoneInfo.mMODEL);
		assertSame(game, PluginWrapper.getContext());
	}
}
