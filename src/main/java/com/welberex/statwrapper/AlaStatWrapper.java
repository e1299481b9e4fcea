/*
 * Provides a static facade that forwards session, user-id, event and revenue calls to
 * WelberexStat. Each forwarding call re-checks that both the app ID and app secret properties from
 * WelberexProperties are non-empty, and does nothing otherwise. onApplicationStarted or
 * loadConfigFromPropertiesFile supplies those properties. Event logging also depends on a flag
 * that starts enabled. onStartSession additionally resets the wrapper mode from a property.
 */
package com.welberex.statwrapper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.welberex.properties.WelberexProperties;
import com.welberex.statistics.WelberexStat;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class AlaStatWrapper {


	public static final String KEY_DATA = "data";
	public static final String KEY_L = "l";
	public static final String KEY_V = "v";
	public static final String KEY_ST1 = "st1";
	public static final String KEY_ST2 = "st2";
	public static final String KEY_ST3 = "st3";


	/**
	 * Both properties must be non-empty for any call to reach WelberexStat.
	 */
	private static final String KEY_FOR_WELBEREX_STAT_APP_ID = "welberex_stat_app_id";
	private static final String KEY_FOR_WELBEREX_STAT_APP_SECRET = "welberex_stat_app_secret";


	/**
	 * A value equal to PRODUCTION, ignoring case, selects production mode; any other value, or no
	 * value, selects test mode.
	 */
	private static final String KEY_FOR_WELBEREX_STATWRAPPER_MODE = "welberex_statwrapper_mode";


	private static String TAG = "WelberexStatLib";
	private enum Mode {TEST, PRODUCTION}
	/**
	 * Starts as TEST and is recomputed on every onStartSession.
	 */
	private static Mode mMode = Mode.TEST;


	/**
	 * Checked only by the logEvent overloads; revenueTracking and the session calls ignore it.
	 */
	private static boolean mIsLoggingEnable = true;


	/**
	 * Stored even when keys are missing, but forwarded only at the moment setUserId runs.
	 */
	private static String userId = null;

	private static void setMode(Mode mode) {
		AlaStatWrapper.mMode = mode;
	}



	private AlaStatWrapper() {}

	public static void onApplicationStarted(Context context) {
		WelberexProperties.loadProperties(context);
	}


	/**
	 * A null id is stored here but not forwarded, so WelberexStat keeps its previous id.
	 */
	public static void setUserId(String newUserId) {
		userId = newUserId;
		if(doesWelberexStatApiKeysExist()) {
			if (userId != null) {
				WelberexStat.setUserId(userId);
			}
		}
	}




	public static void setEventLoggingEnabled(boolean enableLogging) {
		mIsLoggingEnable = enableLogging;
	}

	public static void loadConfigFromPropertiesFile(File file) {
		WelberexProperties.loadPropertiesFromFile(file);
	}


	/**
	 * Null and the empty string both count as missing.
	 */
	private static boolean isApiKeyExist(String key) {
		String apiValue = getApiValue(key);
		return apiValue != null && !apiValue.isEmpty();
	}


	private static String getApiValue(String key) {
		return WelberexProperties.getProperty(key);
	}



	private static boolean isWelberexStatWrapperModeKeyExist() {
		return isApiKeyExist(KEY_FOR_WELBEREX_STATWRAPPER_MODE);
	}


	private static boolean doesWelberexStatApiKeysExist() {
		return isApiKeyExist(KEY_FOR_WELBEREX_STAT_APP_ID) && isApiKeyExist(KEY_FOR_WELBEREX_STAT_APP_SECRET);
	}






	public static void onStartSession(Activity activity) {

		if(doesWelberexStatApiKeysExist()) {
			WelberexStat.startSession(activity, getApiValue(KEY_FOR_WELBEREX_STAT_APP_ID), getApiValue(KEY_FOR_WELBEREX_STAT_APP_SECRET));
		}

		// The existence check comes first, so equalsIgnoreCase never runs on a null value.
		if(isWelberexStatWrapperModeKeyExist() && getApiValue(KEY_FOR_WELBEREX_STATWRAPPER_MODE).equalsIgnoreCase(Mode.PRODUCTION.toString())) {
			setMode(Mode.PRODUCTION);
		} else {
			setMode(Mode.TEST);
		}

		Log.d(TAG, "RRR: Mode set to: " + mMode.toString());
	}


	public static void onEndSession(Activity activity) {
		if(doesWelberexStatApiKeysExist()) {
			WelberexStat.stopSession();
		}
	}



	public static void logEvent(String eventName) {
		if(mIsLoggingEnable) {
			if(doesWelberexStatApiKeysExist()) {
				WelberexStat.logEvent(eventName);
			}
		}
	}

	public static void logEvent(String eventName, Map<String, String> eventParams) {
		if(mIsLoggingEnable) {
			if (doesWelberexStatApiKeysExist()) {
				initWithDictionaryWelberexStat(eventName, eventParams);
			}
		}
	}


	/**
	 * Sent even when event logging is disabled. The amount is converted with String.valueOf, so
	 * 4.99f is sent as "4.99".
	 */
	public static void revenueTracking(String currencyCode, float amount) {
		if(doesWelberexStatApiKeysExist()) {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("CurrencyCode", currencyCode);
			paramsMap.put("Amount", String.valueOf(amount));
			WelberexStat.logEvent("REVENUE",paramsMap);
		}
	}


	private static void initWithDictionaryWelberexStat(String eventName, Map<String, String> eventParams) {
		// Copying means later changes to the caller's map do not affect what is passed on.
		// eventParams must be non-null, since putAll throws on null.
		Map<String, String> eventParamsCopy = new HashMap<String, String>();
		eventParamsCopy.putAll(eventParams);
		WelberexStat.logEvent(eventName, eventParamsCopy);
	}



	public static void logError(String errorId, String errorText, String error) {
		if(!mIsLoggingEnable) {
		}
	}

	public static void logError(String errorId, String errorText, Throwable throwable) {
		if(!mIsLoggingEnable) {
		}
	}
}
