/*
 * Robolectric tests of IAPOnlineXiaoMi.payForProduct against a local plugin server. They check the
 * result code handed to the engine and the buy request that MiCommplatform records. Money mode
 * sends an amount with the server's order id; code mode sends the product code and count.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.norlevo.tap.harry;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.PluginServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { EngineShadows.Pay.class })
public class IAPOnlineXiaoMiTest {
	private Activity game;
	private HttpServer server;
	private IAPOnlineXiaoMi plugin;

	@Before
	public void setUp() throws Exception {
		game = Robolectric.buildActivity(harry.class).setup().get();
		// Local HTTP server that answers the plugin's posts; each test stops it in tearDown.
		server = PluginServer.start(game);
		plugin = new IAPOnlineXiaoMi(game);
		// Runs the constructor's queued main-thread work now, so its result is cleared below
		// instead of being read as a pay result.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		EngineShadows.results.clear();
		// These singletons outlive a test, so the purchase flag and the pay mode are reset each
		// time.
		MiCommplatform.getInstance().setPaid(false);
		XiaoMiWrapper.getInstance().setPayMode("money");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static Hashtable<String, String> product() {
		Hashtable<String, String> p = new Hashtable<String, String>();
		p.put("Product_Id", "gem60");
		p.put("Product_Price", "6.5");
		p.put("Product_Name", "60 gems");
		p.put("Product_Count", "2");
		p.put("Role_Id", "r1");
		p.put("Role_Name", "hero");
		p.put("Server_Id", "s3");
		return p;
	}

	private int pay(Hashtable<String, String> product) throws InterruptedException {
		plugin.payForProduct(product);
		return EngineShadows.nextResult();
	}

	@Test
	public void payGetsAnOrderAndAsksTheBillingService() throws Exception {
		// An unpaid money-mode purchase reports 1 after fetching an order id, and that id becomes
		// the buy request's cpOrderId.
		assertEquals(1, pay(product()));
		MiBuyInfo asked = MiCommplatform.getInstance().getLastBuyInfo();
		assertNotNull(plugin.getOrderId());
		assertEquals(plugin.getOrderId(), asked.cpOrderId);
		assertEquals(12, asked.amount);
		assertEquals("hero", asked.extraInfo.getString("roleName"));
		assertTrue(XiaoMiWrapper.getInstance().isLogined());

		MiCommplatform.getInstance().setPaid(true);
		XiaoMiWrapper.getInstance().setPayMode("code");
		// With payment marked done, code mode reports 0 and sends amount 0.
		assertEquals(0, pay(product()));
		asked = MiCommplatform.getInstance().getLastBuyInfo();
		assertEquals("gem60", asked.productCode);
		assertEquals(2, asked.count);
		assertEquals(0, asked.amount);
	}

	@Test
	public void payFailuresReportTheirResults() throws Exception {
		Hashtable<String, String> noRole = product();
		noRole.remove("Role_Id");
		// Without a role id the pay reports 4; without a price it reports 1.
		assertEquals(4, pay(noRole));
		Hashtable<String, String> noPrice = product();
		noPrice.remove("Product_Price");
		assertEquals(1, pay(noPrice));
		// With no active network the pay reports 3.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(3, pay(product()));
	}
}
