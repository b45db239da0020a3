/*
 * Robolectric tests of the CustomA8CSDK plugin: the result codes its constructor reports, the
 * forwarding of game events to A8CSDKGameCenter, and the last-server query. Results bound for the
 * engine are caught by EngineShadows.Custom and read back with EngineShadows.nextResult.
 */
package com.game.framework;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.a8.csdk.http.A8CSDKGameCenter;
import com.norlevo.tap.harry;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { EngineShadows.Custom.class })
public class CustomA8CSDKTest {
	private Activity game;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(harry.class).setup().get();
		// results is static, so each test starts with it empty.
		EngineShadows.results.clear();
	}

	@Test
	public void eventsReachTheSdkAndServerInfoComesBack() throws Exception {
		CustomA8CSDK plugin = new CustomA8CSDK(game);
		// Creating the plugin with full meta-data reports 80001.
		assertEquals(80001, EngineShadows.nextResult());
		plugin.onCreateRole(new JSONObject().put("roleId", "r1"));
		plugin.onEnterGame(new JSONObject().put("serverId", "s3"));
		plugin.onLogin(new JSONObject().put("uid", "u1"));
		plugin.onPay(new JSONObject().put("price", "6.5").put("count", "2"));
		plugin.onCustomEvent(new JSONObject().put("event", "level"));
		plugin.getLastGameServerInfo();
		assertEquals(80003, EngineShadows.nextResult());
		// getLastGameServerInfo answers 80003 with the JSON last passed to onEnterGame.
		assertEquals("{\"serverId\":\"s3\"}", EngineShadows.lastMessage);
		List<String> events = A8CSDKGameCenter.getInstance().getEvents();
		assertEquals("onCreateRole:{\"roleId\":\"r1\"}", events.get(0));
		assertEquals("onEnterGame:{\"serverId\":\"s3\"}", events.get(1));
		assertEquals("onLogin:{\"uid\":\"u1\"}", events.get(2));
		// The pay event is parsed rather than matched as text; price and count arrive as Double
		// 6.5 and Integer 2, so the plugin turns the string fields into numbers.
		JSONObject pay = new JSONObject(events.get(3).substring("onPay:".length()));
		assertEquals(6.5, pay.get("price"));
		assertEquals(2, pay.get("count"));
		assertEquals("onCustomEvent:{\"event\":\"level\"}", events.get(4));
		assertEquals("1.0.3", plugin.getVersion());
		assertTrue(plugin.isFunctionSupported("onPay"));
		assertFalse(plugin.isFunctionSupported("noSuch"));
	}

	@Test
	public void initFailsWithoutChannelId() throws Exception {
		Bundle meta = shadowOf(game.getPackageManager())
				.getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData;
		// Changing the package meta-data in place means the next plugin sees no channel id, and
		// its constructor reports 80002.
		meta.remove("CSDKChannelId");
		new CustomA8CSDK(game);
		assertEquals(80002, EngineShadows.nextResult());
	}
}
