/*
 * Stand-in for TalkingData analytics (TCAgent): keeps what it is given.
 */
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {
	public static boolean LOG_ON = false;
	public static Context sContext = null;
	public static boolean sReportUncaughtExceptions = true;

	public static void init(Context context) {
		sContext = context;
	}

	public static void setReportUncaughtExceptions(boolean report) {
		sReportUncaughtExceptions = report;
	}
}
