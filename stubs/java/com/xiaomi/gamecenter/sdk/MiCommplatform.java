/*
 * Stand-in for the Xiaomi game-center SDK (MiCommplatform), a sign-in and billing service. Sign-in
 * answers as one signed-in stand-in account with a new session each time. Payment answers unpaid
 * (-18003) unless a test's own call to setPaid(true) sets it paid (0); the last payment asked for
 * is kept.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {
	public static final long STAND_IN_UID = 20160001L;
	private static final MiCommplatform sInstance = new MiCommplatform();
	private MiAppInfo mAppInfo;
	private boolean mPaid = false;
	private MiBuyInfo mLastBuyInfo;

	public static void Init(Context ctx, MiAppInfo appInfo) {
		sInstance.mAppInfo = appInfo;
	}

	public static MiCommplatform getInstance() {
		return sInstance;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		listener.finishLoginProcess(0, new MiAccountInfo(STAND_IN_UID, UUID.randomUUID().toString()));
	}

	public int miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
		mLastBuyInfo = buyInfo;
		listener.finishPayProcess(mPaid ? 0 : -18003);
		return 0;
	}

	/** For tests only: whether the next payments succeed. */
	public void setPaid(boolean paid) {
		mPaid = paid;
	}

	public MiBuyInfo getLastBuyInfo() {
		return mLastBuyInfo;
	}
}
