/*
 * Robolectric tests of LaunchService and its helpers. They cover the hourly tips notification
 * built from notification.json, and the service staying up when the tips are broken. They also
 * cover the exit-and-restart flow started from the game's dialog, LaunchBroadcastReceiver's
 * filtering by op, and appNative.startAllService starting the service only when it is not already
 * running. setHour moves the clock to a chosen hour so that the service's tick finds a matching
 * tip.
 */
package com.norlevo.remote;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.format.Time;

import com.a8.csdk.http.A8CSDKGameCenter;
import com.norlevo.tap.WelcomeActivity;
import com.norlevo.tap.harry;

import java.util.Collections;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

import host.StartApp;
import sdk.appNative;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowNotificationManager notifications;

	/** A service whose notification.json is broken. */
	public static class BrokenTipsService extends LaunchService {
		/**
		 * Returned in place of the asset's text, so each test chooses the JSON the service parses.
		 */
		static String json;

		@Override
		public String readAssetsJsonFile(String fileName) {
			return json;
		}
	}

	@Before
	public void setUp() {
		// Each service's five-minute tick gets its own thread.
		ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
		// Shadow that counts and returns the posted notifications.
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Moves the clock to hour:30 today, or tomorrow if that time has passed, so the clock only
	 * moves forward; at 20:00, setHour(18) lands on 18:30 the next day.
	 */
	private static void setHour(int hour) {
		Time t = new Time();
		t.setToNow();
		long now = t.toMillis(false);
		t.hour = hour;
		t.minute = 30;
		long target = t.toMillis(false);
		SystemClock.setCurrentTimeMillis(target > now ? target : target + 24 * 3600 * 1000L);
	}

	private void waitForTick() throws InterruptedException {
		// Returns after one second even when no notification appears, which the broken-tips test
		// relies on.
		StartApp.runUntil(() -> notifications.size() > 0, 1000);
	}

	@Test
	public void tickPostsTheTipsOfTheCurrentHourOnceADay() throws Exception {
		setHour(18);
		LaunchService service = Robolectric.buildService(LaunchService.class).create().get();
		waitForTick();
		// At 18:30 the tick posts one notification with id 2, and tapping it opens
		// WelcomeActivity.
		assertEquals(1, notifications.size());
		Notification n = notifications.getNotification(2);
		assertEquals("每日提示", shadowOf(n).getContentTitle());
		assertEquals("晚间活动开始了, 快来参加吧!", shadowOf(n).getContentText());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Once the day's tip has been shown, pushing again posts nothing.
		service.PushNotification(1);
		assertEquals(0, notifications.size());
	}

	@Test
	public void brokenTipsLeaveTheServiceRunning() throws Exception {
		setHour(12);
		// A cut-off document and a tip missing its other fields each post nothing, and the loop
		// goes on to build another service.
		for (String json : new String[] { "{\"title\": \"x\", \"tips\": [", "{\"title\": \"x\", \"tips\": [{\"ID\": 1, \"Start\": 12}]}" }) {
			BrokenTipsService.json = json;
			Robolectric.buildService(BrokenTipsService.class).create();
			waitForTick();
			assertEquals(0, notifications.size());
		}
	}

	@Test
	public void exitWithRestartStartsTheGameAgain() throws Exception {
		ServiceController<LaunchService> service = Robolectric.buildService(LaunchService.class).create();
		Robolectric.buildActivity(harry.class).setup();
		// Shows the game's message dialog; this text asks for the game to be restarted.
		harry.sayHello(new String[] { "提示", "需要重启游戏" });
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming kills the process, tells the channel SDK to exit, and starts LaunchService
		// with FLAG_RESTARTGAME.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(A8CSDKGameCenter.getInstance().getEvents().contains("onExit:"));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(LaunchService.FLAG_RESTARTGAME, start.getIntExtra(LaunchService.SERVICE_OP, 0));
		// Delivering that intent makes the service launch WelcomeActivity; NEW_TASK is needed to
		// start an activity from a context that is not an activity.
		service.withIntent(start).startCommand(0, 2);
		Intent game = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), game.getComponent().getClassName());
		assertTrue((game.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void receiverStartsTheServiceOnlyForItsOps() {
		LaunchBroadcastReceiver receiver = new LaunchBroadcastReceiver();
		// Intents with no op, or with op 3, start nothing; op 2 starts the service with all its
		// extras copied.
		receiver.onReceive(app, new Intent(LaunchService.BROADCAST_ACTION));
		receiver.onReceive(app, new Intent(LaunchService.BROADCAST_ACTION).putExtra("op", 3));
		assertNull(shadowOf(app).getNextStartedService());
		receiver.onReceive(app, new Intent(LaunchService.BROADCAST_ACTION).putExtra("op", 2).putExtra("k", "v"));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(2, start.getIntExtra("op", 0));
		assertEquals("v", start.getStringExtra("k"));
	}

	@Test
	public void startAllServiceStartsOnlyWhenNotRunning() {
		// appNative needs a context before startAllService can query the running services.
		appNative.initiaize(Robolectric.buildActivity(android.app.Activity.class).setup().get());
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, LaunchService.class);
		// With LaunchService listed as running, no start is requested.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		appNative.startAllService();
		assertNull(shadowOf(app).getNextStartedService());

		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
		// With an empty list the service is started.
		appNative.startAllService();
		assertEquals(LaunchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
