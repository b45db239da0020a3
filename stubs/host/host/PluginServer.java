/*
 * Stand-in for the channel plugins' server (login check and order ids): a small HTTP server on
 * this machine, on a free port. start() starts it and points the app's PluginServerUrl setting
 * at it.
 */
package host;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;

public class PluginServer {
	private static final AtomicLong sNextOrder = new AtomicLong(System.currentTimeMillis());

	/** Starts a server and points the app's plugin server address at it; returns the server. */
	public static HttpServer start(Context context) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/login", new Handler(false));
		server.createContext("/order", new Handler(true));
		server.start();
		pointAt(context, "http://localhost:" + server.getAddress().getPort() + "/");
		return server;
	}

	/** Sets the app's PluginServerUrl meta-data. */
	public static void pointAt(Context context, String url) {
		Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.applicationInfo.metaData.putString("PluginServerUrl", url);
	}

	private static class Handler implements HttpHandler {
		private final boolean mOrder;

		Handler(boolean order) {
			mOrder = order;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			Map<String, String> form = new HashMap<String, String>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			byte[] answer;
			try {
				answer = (mOrder ? order(form) : login(form)).toString().getBytes(StandardCharsets.UTF_8);
			} catch (JSONException e) {
				throw new IOException(e);
			}
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream os = exchange.getResponseBody();
			os.write(answer);
			os.close();
		}

		private static boolean has(Map<String, String> form, String... keys) {
			for (String key : keys) {
				String value = form.get(key);
				if (value == null || value.isEmpty()) return false;
			}
			return true;
		}

		private static JSONObject fail(int errorNo, String error) throws JSONException {
			return new JSONObject().put("status", "fail").put("error_no", errorNo).put("error", error);
		}

		/** ok with the uid for a uid and a session, else fail. */
		private static JSONObject login(Map<String, String> form) throws JSONException {
			if (!has(form, "uid", "session")) return fail(1001, "uid and session are required");
			return new JSONObject().put("status", "ok")
					.put("common", new JSONObject().put("uid", form.get("uid"))).put("ext", "");
		}

		/** ok with a new order id when the order's fields are there, else fail. */
		private static JSONObject order(Map<String, String> form) throws JSONException {
			if (!has(form, "uid", "Product_Id", "Product_Price", "Product_Count")) {
				return fail(2001, "uid, Product_Id, Product_Price and Product_Count are required");
			}
			return new JSONObject().put("status", "ok")
					.put("data", new JSONObject().put("order_id", String.valueOf(sNextOrder.incrementAndGet())));
		}
	}
}
