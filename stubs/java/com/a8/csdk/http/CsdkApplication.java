/*
 * Stand-in for the A8 channel SDK (CsdkApplication): the SDK's Application base class.
 */
package com.a8.csdk.http;

import android.app.Application;

public class CsdkApplication extends Application {
}
