/*
 * Callback for a server post: the reply body, or a bare error.
 */
package com.game.Util;

public interface SdkHttpListener {
	public void onResponse(String response);
	public void onError();
}
