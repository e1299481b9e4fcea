/*
 * Runs engine statistics calls through to the analytics log and to a local HTTP server. The server
 * records each request's raw path and query in a queue and answers with the status held in a
 * one-element array, so the test can switch between 204 and 500 partway through. Once the client's
 * proxy points at the server, the test checks the event, revenue and timed-event calls, the
 * request format and its md5 parameter, and NetworkUtils.sendEvent's result for success and
 * failure.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.welberex.montezumablitz.tango.TreasuresOfMontezumaActivity;
import com.welberex.statistics.Event;
import com.welberex.statistics.NetworkUtils;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The statistics server is served on a port the test picks, as the HTTP proxy of NetworkUtils'
 * client, so requests for its own host reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	@Test
	public void engineEventsReachFlurryAndTheStatisticsServer() throws Exception {
		final BlockingQueue<String> requests = new ArrayBlockingQueue<String>(10);
		// The lambda needs an effectively final variable, so the status sits in a one-element
		// array that the test can change.
		final int[] status = { 204 };
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
			byte[] body = ("status " + status[0]).getBytes("UTF-8");
			// A length of -1 sends no body, which 204 requires; other statuses send a short
			// "status N" body.
			exchange.sendResponseHeaders(status[0], status[0] == 204 ? -1 : body.length);
			if (status[0] != 204)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			ActivityController<TreasuresOfMontezumaActivity> game = GameLauncher.launch();
			TreasuresOfMontezumaActivity activity = game.get();
			// This ANDROID_ID is expected to appear as userId in every request.
			Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
			NativeCallsReciever.SetStatisticsDetails("level 7");
			// The client is a private static field, so it is reached by reflection; a
			// CONN_MANAGER_TIMEOUT of 2000 ms limits the wait for a pooled connection.
			Field client = NetworkUtils.class.getDeclaredField("threadSafeHttpClient");
			client.setAccessible(true);
			((HttpClient) client.get(null)).getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost("127.0.0.1", server.getAddress().getPort())).setLongParameter(ClientPNames.CONN_MANAGER_TIMEOUT, 2000);
			// A full pause, stop, restart and resume cycle is expected to start a second analytics
			// session, which makes two onStartSession lines.
			game.pause().stop().restart().resume();
			assertEquals(2, ShadowLog.getLogsForTag("FlurryAgent").stream().filter(item -> item.msg.startsWith("onStartSession")).count());
			NativeCallsReciever.SendFlurryEvent("LevelWon", new String[] { "stars", "time" }, new String[] { "3", "42" }, true);

			assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(
					item -> item.msg.equals("logEvent LevelWon {stars=3, time=42} timed true")));
			// poll waits up to ten seconds and returns null if nothing arrives, and decoding null
			// then fails the test.
			String request = URLDecoder.decode(requests.poll(10, TimeUnit.SECONDS), "UTF-8");
			assertTrue(request, request.startsWith("/montezumablitz.log?event:LevelWon;plfm:android;timestamp:"));
			assertTrue(request, request.contains(";userId:a1b2c3; level 7;sessionId:"));
			assertTrue(request, request.contains(";stars:3;") && request.contains(";time:42;"));
			// The hash input is the app name, the secret and the log path, not the query, so the
			// same md5 value ends every request.
			byte[] md5 = MessageDigest.getInstance("MD5").digest("montezumablitz-secret/montezumablitz.log".getBytes("UTF-8"));
			// Standard Base64 is made URL-safe by turning '+' into '-' and '/' into '_', and by
			// dropping the '=' padding.
			String hash = Base64.encodeToString(md5, Base64.NO_WRAP).replace('+', '-').replace('/', '_').replace("=", "");
			assertTrue(request, request.endsWith("&md5=" + hash));

			NativeCallsReciever.EndFlurryTimedEvent("LevelWon");
			assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(item -> item.msg.equals("endTimedEvent LevelWon")));
			NativeCallsReciever.TrackRevenue("gems", "$0.99");
			request = URLDecoder.decode(requests.poll(10, TimeUnit.SECONDS), "UTF-8");
			assertTrue(request, request.contains("event:REVENUE;") && request.contains(";Amount:0.99;"));
			// A comma decimal and a trailing currency sign are expected to parse to the amount
			// 2.49.
			NativeCallsReciever.TrackRevenue("chest", "2,49 €");
			request = URLDecoder.decode(requests.poll(10, TimeUnit.SECONDS), "UTF-8");
			assertTrue(request, request.contains(";Amount:2.49;"));
			assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(
					item -> item.msg.equals("sendTrackingWithEvent purchase 0.99 USD key YOUR_APPSFLYER_KEY")));

			// The three requests above have already been polled from the queue; these four calls
			// add one request each.
			Event event = new Event("LevelLost", null, "session");
			assertTrue(NetworkUtils.sendEvent(activity, "montezumablitz", "secret", "user", event));
			status[0] = 500;
			assertFalse(NetworkUtils.sendEvent(activity, "montezumablitz", "secret", "user", event));
			assertFalse(NetworkUtils.sendEvent(activity, "montezumablitz", "secret", "user", event));
			status[0] = 204;
			assertTrue(NetworkUtils.sendEvent(activity, "montezumablitz", "secret", "user", event));
			// Exactly four requests show that each sendEvent makes one request and that a 500
			// answer is not retried.
			assertEquals(4, requests.size());
		} finally {
			// The finally block stops the server even when an assertion fails, so its thread does
			// not outlive the test.
			server.stop(0);
		}
	}
}
