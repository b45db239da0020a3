/*
 * Stand-in for the A8 channel SDK (CsdkMobileGameListener): receives the SDK's JSON answers.
 */
package com.a8.csdk.http;

public interface CsdkMobileGameListener {
	void onResponse(String response);
}
