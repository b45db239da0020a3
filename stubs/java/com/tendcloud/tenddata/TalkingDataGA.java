/*
 * Stand-in for TalkingData game analytics (TalkingDataGA): keeps what it is given.
 */
package com.tendcloud.tenddata;

import android.content.Context;

public class TalkingDataGA {
	public static int sPlatformType = 0;
	public static Context sContext = null;
	public static String sAppId = null;
	public static String sChannel = null;

	public static void init(Context context, String appId, String channel) {
		sContext = context;
		sAppId = appId;
		sChannel = channel;
	}
}
