/*
 * Checks connectivity and posts form fields to the plugin server, whose base address is the
 * PluginServerUrl meta-data read through PluginHelper.getParamsInfo. IAPWrapper and UserWrapper
 * send their order and login requests through postToServer. It does the HTTP work on a new thread
 * and reports back through PluginWrapper's main-thread handler, so PluginWrapper.init must have
 * run before any post.
 */
package com.game.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.game.Util.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Shared helpers of the plugin wrappers: the network state and the plugin server's requests.
 */
public class Wrapper {
    /** Meta-data key of the plugin server's base address. */
    static final String SERVER_URL = "PluginServerUrl";

    public static boolean networkReachable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as unreachable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Posts the fields as a form to the plugin server's path off the main thread. The body of a
     * 200 reply goes to onResponse, anything else to onError, both on the main thread.
     */
    static void postToServer(final String path, final Map<String, String> fields,
            final SdkHttpListener listener) {
        // Read on the caller's thread before the worker starts; the URL is this base with the path
        // appended, so a base ending in / plus order gives .../order.
        final String base = PluginHelper.getParamsInfo().get(SERVER_URL);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null unless a 200 reply is read in full; null later selects onError.
                String body = null;
                try {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> e : fields.entrySet()) {
                        // Fields are joined as key=value pairs separated by &, with each side
                        // URL-encoded as UTF-8; an empty map sends an empty body.
                        if (form.length() > 0) form.append('&');
                        form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
                    // Connecting and reading each wait at most ten seconds; a timeout throws into
                    // the catch and ends in onError.
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream os = conn.getOutputStream();
                    os.write(form.toString().getBytes("UTF-8"));
                    os.close();
                    // Any status other than 200 leaves body null, so the listener gets onError
                    // without seeing the reply.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[1024];
                        for (int n; (n = is.read(buf)) > 0;) out.write(buf, 0, n);
                        is.close();
                        body = out.toString("UTF-8");
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Every failure, from a malformed URL to a refused connection, is only logged
                    // here; the listener still gets onError below.
                    PluginHelper.LogE("Wrapper", "post to " + base + path + " failed", e);
                }
                final String response = body;
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty 200 body is not null, so it still goes to onResponse.
                        if (response == null) listener.onError();
                        else listener.onResponse(response);
                    }
                });
            }
        }).start();
    }
}
