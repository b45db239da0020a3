/*
 * Robolectric tests of the sdk.Common helpers: PhoneInfo's JSON, NetworkService.getPostResult,
 * DownloadUtility's callback sequence and Log's level filter. A loopback HttpServer is started
 * before each test and stopped after it. /form echoes the request body, /file sends 5000 zero
 * bytes, /json sends a fixed JSON text and /fail answers 500 with no body. closedUrl supplies an
 * address with nothing listening, for connection failures.
 */
package sdk.Common;

import android.app.Activity;

import com.norlevo.tap.PhoneInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.StartApp;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, and backlog 0 takes the default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/form", exchange -> {
			// Echoing the body lets the test check exactly how the form fields were encoded.
			byte[] body = exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/file", exchange -> {
			exchange.sendResponseHeaders(200, 5000);
			OutputStream os = exchange.getResponseBody();
			os.write(new byte[5000]);
			exchange.close();
		});
		server.createContext("/json", exchange -> {
			byte[] body = "{\"path\":\"C:\\\\tap\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/fail", exchange -> {
			// A length of -1 sends the headers with no response body.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
		// The base URL uses the port actually bound, read back from the server.
		base = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static String closedUrl() throws Exception {
		// The port is bound and then released, so a later connect to it normally finds no
		// listener.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return "http://localhost:" + socket.getLocalPort() + "/";
	}

	@Test
	public void phoneInfoHasEveryKeyAsString() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PhoneInfo.InitPhoneInfo(activity);
		JSONObject info = new JSONObject(PhoneInfo.getPhoneInfo());
		// Every key, spelled exactly as the JSON uses it, must map to a non-empty String value,
		// not a number.
		for (String key : Arrays.asList("IMEI", "IMSI", "TELNO", "PROVIDER", "MODEL", "BARND", "PRODUCT",
				"SDK", "RELEASE", "MAC", "CPUMODEL", "CPURATE", "NOWM", "TOTALM", "WIDTH", "HEIGTH")) {
			assertTrue(key, info.get(key) instanceof String);
			assertFalse(key, info.getString(key).isEmpty());
		}
		// Values seen in this environment: SDK level 35 and IMSI "0".
		assertEquals("35", info.getString("SDK"));
		assertEquals("0", info.getString("IMSI"));
		// Only the prefixes here are checked: 46002 gives Mobile, 46001 Unicom, 46003 Telecom, and
		// 310260 falls to Other.
		assertEquals("Mobile", PhoneInfo.getProvidersName("460020123"));
		assertEquals("Unicom", PhoneInfo.getProvidersName("460010123"));
		assertEquals("Telecom", PhoneInfo.getProvidersName("460030123"));
		assertEquals("Other", PhoneInfo.getProvidersName("310260123"));
	}

	@Test
	public void postResultWrapsTheReplyOr405() throws Exception {
		List<NameValuePair> fields = new ArrayList<NameValuePair>();
		fields.add(new BasicNameValuePair("name", "值"));
		// The reply is wrapped as status 200 with the raw body in resultMsg; the echo shows the
		// value sent UTF-8 percent-encoded, 值 as %E5%80%BC.
		assertEquals("{\"status\":200,\"resultMsg\":\"name=%E5%80%BC\"}", NetworkService.getPostResult(base + "form", fields));
		JSONObject reply = new JSONObject(NetworkService.getPostResult(base + "json", fields));
		// resultMsg holds the reply as a string, so the JSON body and its escaped backslash come
		// back unchanged.
		assertEquals("{\"path\":\"C:\\\\tap\"}", reply.getString("resultMsg"));
		// An HTTP 500 and a refused connection both produce this same status 405 result.
		String failed = "{\"status\":405,\"resultMsg\":\"网络超时！\"}";
		assertEquals(failed, NetworkService.getPostResult(base + "fail", fields));
		assertEquals(failed, NetworkService.getPostResult(closedUrl() + "form", fields));
	}

	/**
	 * Records each callback as a string in call order. The downloader gets the URL, the target's
	 * directory and the full path.
	 */
	private static List<String> download(String url, File file) throws Exception {
		final List<String> calls = new ArrayList<String>();
		DownloadUtility downloader = new DownloadUtility(null);
		downloader.initialize(new DownloadCallBack() {
			public void dwonStart() {
				calls.add("start");
			}

			public void downUpdate(int progress) {
				calls.add(String.valueOf(progress));
			}

			public void downComplete(int code) {
				calls.add("complete " + code);
			}
		}, url, file.getParent(), file.getPath());
		downloader.download();
		// Polls until the last entry is a completion or 4 seconds pass, so on timeout the list may
		// end without one.
		StartApp.runUntil(() -> !calls.isEmpty() && last(calls).startsWith("complete"), 4000);
		return calls;
	}

	@Test
	public void downloadSavesTheFileOrLeavesNone() throws Exception {
		// A nanoTime-named directory gives each run its own target, so no earlier file can be
		// mistaken for this download.
		File file = new File(System.getProperty("java.io.tmpdir"), "download-" + System.nanoTime() + "/res.zip");
		List<String> calls = download(base + "file", file);
		assertEquals("start", calls.get(0));
		// Success completes with code 2, with progress 100 just before it and every progress value
		// never lower than the one before.
		assertEquals("complete 2", calls.get(calls.size() - 1));
		assertEquals("100", calls.get(calls.size() - 2));
		int last = 0;
		for (String progress : calls.subList(1, calls.size() - 1)) {
			assertTrue(Integer.parseInt(progress) >= last);
			last = Integer.parseInt(progress);
		}
		// All 5000 bytes that /file sends are saved.
		assertEquals(5000, file.length());

		// A URL with no scheme completes with -1 and an unreachable host with -2; each case also
		// leaves no file, even the one saved before.
		assertEquals("complete -1", last(download("no-scheme", file)));
		assertFalse(file.exists());
		assertEquals("complete -2", last(download(closedUrl() + "file", file)));
		assertFalse(file.exists());
	}

	private static String last(List<String> calls) {
		return calls.get(calls.size() - 1);
	}

	@Test
	public void logWritesAtOrAboveItsLevel() {
		ShadowLog.clear();
		// Enabled with WARN as the minimum, info is dropped while warn and error are written.
		Log.Initialze(true, android.util.Log.WARN);
		Log.i("T", "info");
		Log.w("T", "warn");
		Log.e("T", "error");
		// Turning logging off suppresses even error, whatever level is given.
		Log.Initialze(false, android.util.Log.VERBOSE);
		Log.e("T", "off");
		List<String> written = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) {
			written.add(item.msg);
		}
		assertEquals(Arrays.asList("warn", "error"), written);
	}
}
