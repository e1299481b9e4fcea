/*
 * Static pass-through for analytics: every method except setAppVersion forwards its arguments to
 * AlaStatWrapper. Application start, user id and revenue are also sent to AppsFlyerAdapter first.
 * The class holds no state of its own, so any required call order comes from the wrapped
 * libraries.
 */
package com.welberex.biglib.facades;

import android.app.Activity;
import android.content.Context;

import com.welberex.biglib.utils.appsflyer.AppsFlyerAdapter;
import com.welberex.statwrapper.AlaStatWrapper;

import java.io.File;
import java.util.Map;

public class AnalyticsFacade {

    public static void loadConfigFromPropertiesFile(File file) {
        AlaStatWrapper.loadConfigFromPropertiesFile(file);
    }

    public static void setEventLoggingEnabled(boolean isEnabled) {
        AlaStatWrapper.setEventLoggingEnabled(isEnabled);
    }

    /**
     * AppsFlyerAdapter is told about the start before AlaStatWrapper, and both receive the same
     * context.
     */
    public static void onApplicationStarted(Context context) {
        AppsFlyerAdapter.trackAppStarts(context);
        AlaStatWrapper.onApplicationStarted(context);
    }

    public static void onStartSession(Activity activity) {
        AlaStatWrapper.onStartSession(activity);
    }

    public static void onEndSession(Activity activity) {
        AlaStatWrapper.onEndSession(activity);
    }

    public static void setAppVersion(String value) {
    }

    /**
     * The same id goes to both trackers, so later events in either one are attributed to this
     * user.
     */
    public static void setUserId(String userId) {
        AppsFlyerAdapter.setUserId(userId);
        AlaStatWrapper.setUserId(userId);
    }

    /**
     * Both trackers get the same currency and amount; AlaStatWrapper receives them through its
     * revenueTracking call.
     */
    public static void trackRevenue(String currency, float amount) {
        AppsFlyerAdapter.trackRevenue(currency, amount);
        AlaStatWrapper.revenueTracking(currency, amount);
    }

    public static void logEvent(String name) {
        AlaStatWrapper.logEvent(name);
    }

    public static void logEvent(String name, Map<String, String> params) {
        AlaStatWrapper.logEvent(name, params);
    }

    public static void logError(String errorId, String message, String errorClass) {
        AlaStatWrapper.logError(errorId, message, errorClass);
    }

    public static void logError(String errorId, String message, Throwable e) {
        AlaStatWrapper.logError(errorId, message, e);
    }
}
