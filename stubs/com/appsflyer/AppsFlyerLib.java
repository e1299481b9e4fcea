/*
 * Stand-in for the AppsFlyer tracking SDK (an ad tracker, not served). It reports each call it
 * receives to the log under the tag "AppsFlyer".
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";
	private static String sKey = null;
	private static String sCurrencyCode = null;

	public static void setAppsFlyerKey(String key) {
		sKey = key;
	}

	public static void sendTracking(Context context) {
		Log.i(TAG, "sendTracking " + context.getPackageName() + " key " + sKey);
	}

	public static void setAppUserId(String userId) {
		Log.i(TAG, "setAppUserId " + userId);
	}

	public static void setCurrencyCode(String currencyCode) {
		sCurrencyCode = currencyCode;
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.i(TAG, "sendTrackingWithEvent " + eventName + " " + eventValue + " " + sCurrencyCode + " key " + sKey);
	}
}
