/*
 * Stand-in for the A8 channel SDK (A8CSDKGameCenter), a channel's event-reporting service: it
 * checks the init JSON, keeps the events it is given, and answers the last entered game server.
 */
package com.a8.csdk.http;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class A8CSDKGameCenter {
	private static final String VERSION = "1.0.3";
	private static A8CSDKGameCenter sInstance;
	private final List<String> mEvents = new ArrayList<String>();
	private String mLastServer = null;

	public static synchronized A8CSDKGameCenter getInstance() {
		if (sInstance == null) {
			sInstance = new A8CSDKGameCenter();
		}
		return sInstance;
	}

	/** Answers result 1 when the JSON carries gameId and channelId, else result 0. */
	public void onInit(Context context, String json, CsdkMobileGameListener listener) {
		JSONObject answer = new JSONObject();
		try {
			JSONObject init = new JSONObject(json);
			boolean ok = init.has("gameId") && init.has("channelId");
			answer.put("result", ok ? 1 : 0);
			answer.put("msg", ok ? "init ok" : "gameId and channelId are required");
		} catch (JSONException e) {
			try {
				answer.put("result", 0);
				answer.put("msg", e.getMessage());
			} catch (JSONException ignored) {
			}
		}
		listener.onResponse(answer.toString());
	}

	public void onCreateRole(String json) {
		keep("onCreateRole", json);
	}

	public void onEnterGame(String json) {
		keep("onEnterGame", json);
		mLastServer = json;
	}

	public void onLogin(String json) {
		keep("onLogin", json);
	}

	public void onPay(String json) {
		keep("onPay", json);
	}

	public void onCustomEvent(String json) {
		keep("onCustomEvent", json);
	}

	public void getLastGameServerInfo(CsdkMobileGameListener listener) {
		listener.onResponse(mLastServer);
	}

	public void onExit() {
		keep("onExit", "");
	}

	public String getVersion() {
		return VERSION;
	}

	/** The events received so far, each as "name:json". */
	public List<String> getEvents() {
		return mEvents;
	}

	private void keep(String name, String json) {
		mEvents.add(name + ":" + json);
	}
}
