/*
 * Stand-in for the Xiaomi game-center SDK (OnPayProcessListener): receives the payment result.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
	void finishPayProcess(int code);
}
