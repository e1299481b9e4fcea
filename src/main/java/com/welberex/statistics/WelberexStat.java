/*
 * Keeps one session's app id, secret, user id and random session id in static fields, and sends
 * each logged event on a single background thread, so events go out one at a time in the order
 * they were logged. logEvent drops events until startSession runs and again after stopSession,
 * which clears only the session id. Each event carries the id, secret and user as they were when
 * it was logged.
 */
package com.welberex.statistics;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Welberex's statistics: the events of a session are sent to the statistics server one after
 * another, off the UI thread.
 */
public class WelberexStat {
	private static final String TAG = "WelberexStat";
	private static final ExecutorService sSender = Executors.newSingleThreadExecutor();

	private static Context sContext = null;
	private static String sAppId = null;
	private static String sAppSecret = null;
	private static String sUserId = null;
	private static String sSessionId = null;

	public static void startSession(Context context, String appId, String appSecret) {
		// sContext is null only before the first startSession, so configureHttpClientManager runs
		// once per process.
		if (sContext == null)
			NetworkUtils.configureHttpClientManager();
		sContext = context.getApplicationContext();
		sAppId = appId;
		sAppSecret = appSecret;
		sSessionId = UUID.randomUUID().toString();
	}

	public static void setUserId(String userId) {
		sUserId = userId;
	}

	public static void logEvent(String name) {
		logEvent(name, null);
	}

	/**
	 * Events outside a session are dropped.
	 */
	public static void logEvent(String name, Map<String, String> params) {
		if (sSessionId == null) {
			Log.w(TAG, "No session for event " + name);
			return;
		}
		final Event event = new Event(name, params, sSessionId);
		// Copying the values now keeps a later setUserId or startSession from changing an event
		// that is already queued.
		final String appId = sAppId, appSecret = sAppSecret, userId = sUserId;
		sSender.execute(new Runnable() {
			@Override
			public void run() {
				boolean sent = NetworkUtils.sendEvent(sContext, appId, appSecret, userId, event);
				Log.d(TAG, "Event " + event.getName() + (sent ? " sent" : " not sent"));
			}
		});
	}

	public static void stopSession() {
		sSessionId = null;
	}
}
