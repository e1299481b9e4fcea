package com.welberex.biglib.utils.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

/**
 * Hands the analytics calls on to AppsFlyer.
 */
public class AppsFlyerAdapter {
	private static Context sContext = null;

	public static void setAppsFlyerKey(String key) {
		AppsFlyerLib.setAppsFlyerKey(key);
	}

	public static void trackAppStarts(Context context) {
		sContext = context.getApplicationContext();
		AppsFlyerLib.sendTracking(sContext);
	}

	public static void setUserId(String userId) {
		AppsFlyerLib.setAppUserId(userId);
	}

	/**
	 * Revenue before the app's start is tracked is dropped.
	 */
	public static void trackRevenue(String currency, float amount) {
		if (sContext != null) {
			AppsFlyerLib.setCurrencyCode(currency);
			AppsFlyerLib.sendTrackingWithEvent(sContext, "purchase", String.valueOf(amount));
		}
	}
}
