/*
 * Stand-in for the Xiaomi game-center SDK (MiAppInfo): the game's app id and key.
 */
package com.xiaomi.gamecenter.sdk.entry;

import android.content.Context;

public class MiAppInfo {
	private Context mCtx;
	private String mAppId;
	private String mAppKey;

	public void setCtx(Context ctx) {
		mCtx = ctx;
	}

	public void setAppId(String appId) {
		mAppId = appId;
	}

	public void setAppKey(String appKey) {
		mAppKey = appKey;
	}
}
