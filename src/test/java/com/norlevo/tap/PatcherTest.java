/*
 * Robolectric tests of patcher's update screen. updateRequest shows an "update info" dialog whose
 * message gives the download size. The dialog's buttons send a command to the patch engine or kill
 * the process. updateProgress drives the progress bar and info text, and unpackApk moves files and
 * starts an installer intent. The activity's shadow is read as PatchEngineShadow to see the last
 * command sent. setUp builds a fresh patcher and loads appConfig, whose paths the unpack test
 * uses.
 */
package com.norlevo.tap;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yq.qmbjw.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import host.PatchEngineShadow;
import host.StartApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PatcherTest {
	private patcher screen;

	@Before
	public void setUp() {
		screen = Robolectric.buildActivity(patcher.class).setup().get();
		appConfig.loadConfig();
	}

	/**
	 * Sizes are in bytes. The result is the dialog's message, or null when the latest dialog is
	 * not showing.
	 */
	private static String offer(int tag, int apk, int res, int lib) {
		patcher.updateRequest(tag, apk, res, lib);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新信息", shadowOf(dialog).getTitle());
		// getLatestAlertDialog can return a dialog that was dismissed earlier, so its showing
		// state decides between message and null.
		return dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	@Test
	public void updateOffersShowTheirSize() {
		// Tags 1 and 8 report the apk size in whole units: 524288 bytes is 512 KB, 3145728 is 3
		// MB. Tags 4 and 2 add res and lib with one decimal: 300 KB + 212 KB gives 512.0 KB, and
		// 1024 KB + 512 KB gives 1.5 MB.
		assertEquals("本次需要下载的包大小为: 512 KB", offer(1, 512 * 1024, 0, 0));
		assertEquals("本次需要下载的包大小为: 3 MB", offer(8, 3 * 1024 * 1024, 0, 0));
		assertEquals("本次需要更新资源文件，更新总大小为: 512.0 KB", offer(4, 0, 300 * 1024, 212 * 1024));
		assertEquals("本次需要更新资源文件，更新总大小为: 1.5 MB", offer(2, 0, 1024 * 1024, 512 * 1024));
		// Dismissed so that tag 0, which shows nothing, yields null rather than the previous
		// dialog's message.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertNull(offer(0, 0, 0, 0));
	}

	@Test
	public void okSendsTheCommandAndShowsProgress() throws Exception {
		PatchEngineShadow engine = Shadow.extract(screen);
		ProgressBar bar = screen.findViewById(R.id.progressBar_update);
		TextView info = screen.findViewById(R.id.textinfo);
		// Tag 0x20 offers a retry, and the info text still shows the initial check message.
		assertEquals("网络异常，是否重试更新？", offer(0x20, 0, 0, 0));
		assertEquals("检查更新...", info.getText().toString());
		AppStartTest.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// The positive button on the retry offer sends command 2.
		assertEquals(2, engine.lastCommand);

		// The bar only appears after queued work runs, so app time is advanced until it is visible
		// or 3 seconds pass.
		StartApp.runUntil(() -> bar.getVisibility() == View.VISIBLE, 3000);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The shadow's getProgress later answers "40-" plus this text, built from the static
		// fields this call sets.
		patcher.updateProgress(40, "下载中");
		StartApp.runUntil(() -> bar.getProgress() == 40, 3000);
		assertEquals(40, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("下载中", info.getText().toString());

		offer(1, 1024, 0, 0);
		AppStartTest.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// On a tag 1 offer, positive sends command 1; the next offer's negative kills the process.
		assertEquals(1, engine.lastCommand);
		offer(1, 1024, 0, 0);
		AppStartTest.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * Polls for up to 2 seconds, drops started intents other than ACTION_VIEW and returns the
	 * first view intent, or null if none starts.
	 */
	private static Intent install(int tag) throws InterruptedException {
		patcher.unpackApk(tag);
		final Intent[] installer = new Intent[1];
		StartApp.runUntil(() -> {
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) installer[0] = started;
			return installer[0] != null;
		}, 2000);
		return installer[0];
	}

	@Test
	public void unpackMovesAssetsThenInstalls() throws Exception {
		// Without an APK file at the patch path, no installer is started.
		assertNull(install(1));
		File apk = new File(appConfig.mPatchAPKFile, appConfig.mApkName);
		// An empty file is enough for the installer to be started.
		apk.createNewFile();
		Intent installer = install(1);
		assertEquals(android.net.Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The install also leaves the assets and manifest unpacked into the local paths.
		assertTrue(new File(appConfig.mLocalFilesPath + "/assets/notification.json").isFile());
		assertTrue(new File(appConfig.mLocalUnZipFilesPath + "AndroidManifest.xml").isFile());

		File full = new File(appConfig.mPatchFullAPKFile, appConfig.mApkName);
		full.createNewFile();
		// With bit 8 set, the full-APK path is installed and the local files directory is removed.
		installer = install(1 | 8);
		assertEquals(android.net.Uri.fromFile(full), installer.getData());
		assertFalse(new File(appConfig.mLocalFilesPath).exists());
	}
}
