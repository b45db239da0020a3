/*
 * Robolectric tests of XiaoMiWrapper login and SDK setup. They cover a login that the local plugin
 * server checks, failures from an unreachable server and from a refused account, and init codes
 * that depend on the app key meta-data.
 */
package com.game.framework;

import android.app.Activity;

import com.norlevo.tap.harry;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.PluginServer;
import host.StartApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { EngineShadows.Pay.class })
public class XiaoMiWrapperTest {
	private Activity game;
	private HttpServer server;
	private final List<String> answers = new ArrayList<String>();
	// Success and failure are stored the same way, as ret:msg, so each check reads the outcome
	// from the code.
	private final ILoginCallback callback = new ILoginCallback() {
		@Override
		public void onSuccessed(int ret, String msg) {
			answers.add(ret + ":" + msg);
		}

		@Override
		public void onFailed(int ret, String msg) {
			answers.add(ret + ":" + msg);
		}
	};

	@Before
	public void setUp() throws Exception {
		game = Robolectric.buildActivity(harry.class).setup().get();
		server = PluginServer.start(game);
		EngineShadows.results.clear();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	// Runs the main thread until a callback has fired, waiting up to four seconds.
	private String answer() throws InterruptedException {
		StartApp.runUntil(() -> !answers.isEmpty(), 4000);
		return answers.remove(0);
	}

	@Test
	public void loginChecksTheAccountWithTheServer() throws Exception {
		XiaoMiWrapper mi = XiaoMiWrapper.getInstance();
		mi.userLogin(game, callback);
		// A success reports 0 with an empty message and stores the user id that MiCommplatform
		// supplies.
		assertEquals("0:", answer());
		assertTrue(mi.isLogined());
		assertEquals(String.valueOf(MiCommplatform.STAND_IN_UID), mi.getUserID());

		// Binding port 0 and closing it again yields a port nothing listens on, so the login post
		// is refused and ends in onError, which is reported as -102.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		PluginServer.pointAt(game, "http://localhost:" + closed.getLocalPort() + "/");
		mi.userLogin(game, callback);
		assertEquals("-102:getAccessToken onError", answer());
		assertFalse(mi.isLogined());
	}

	@Test
	public void serverRefusalFailsTheLogin() throws Exception {
		// A fresh instance rather than the shared one; the server refuses its account with
		// error_no=1001.
		XiaoMiWrapper mi = new XiaoMiWrapper();
		mi.getAccessToken(callback);
		assertTrue(answer().startsWith("-102:error_no=1001"));
		assertFalse(mi.isLogined());
	}

	@Test
	public void sdkInitNeedsAppIdAndKey() throws Exception {
		android.os.Bundle meta = shadowOf(game.getPackageManager())
				.getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData;
		String key = meta.getString("XiaoMiAppKey");
		meta.remove("XiaoMiAppKey");
		// Without the app key the plugin reports 6; with the key restored it reports 5 and the SDK
		// counts as initialised.
		new IAPOnlineXiaoMi(game);
		assertEquals(6, EngineShadows.nextResult());
		meta.putString("XiaoMiAppKey", key);
		new IAPOnlineXiaoMi(game);
		assertEquals(5, EngineShadows.nextResult());
		assertTrue(XiaoMiWrapper.getInstance().isInited());
	}
}
