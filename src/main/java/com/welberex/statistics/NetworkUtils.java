/*
 * Sends analytics events to a remote logging endpoint as HTTP GET requests and reports whether the
 * server accepted them, and offers a connectivity check through the system ConnectivityManager.
 * configureHttpClientManager must run before sendEvent, because it creates the shared static
 * client that httpGet uses. Without it that field is null. sendEvent builds the URL with
 * getUrlForEvent, issues it through httpGet and judges the reply with isResponseOK. Event fields
 * go into the query as semicolon-terminated key:value pairs, followed by a separate md5 parameter
 * that signs the request with the app secret.
 */
package com.welberex.statistics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetworkUtils {

	private static final String TAG = "WelberexStat.NetworkUtils";

	private static final String BASE_URL = "http://logevent.example/";

	/**
	 * Both values are in milliseconds and apply to the shared client: one limits connection setup,
	 * the other limits waiting for data on an open socket.
	 */
	private static final int CONNECTION_TIMEOUT = 5000;
	private static final int SOCKET_TIMEOUT = 5000;

	/**
	 * These keys are written as key:value pairs inside the query. MD5_KEY alone is sent as a
	 * separate &md5= parameter.
	 */
	private static final String EVENT_NAME_KEY = "event";
	private static final String PLATFORM_KEY = "plfm";
	private static final String TIMESTAMP_KEY = "timestamp";
	private static final String USER_ID_KEY = "userId";
	private static final String SESSION_ID_KEY = "sessionId";
	private static final String MD5_KEY = "md5";

	private static final String PLATFORM_AMAZON = "amazon";
	private static final String PLATFORM_ANDROID = "android";

	public static final String NETWORK_STATUS_KEY = "networkStatus";

	public enum NetworkStatus {
		ONLINE,
		OFFLINE
	}

	/**
	 * Created by configureHttpClientManager and reused by httpGet for every request.
	 */
	private static HttpClient threadSafeHttpClient;

	public static NetworkStatus getNetworkStatus(Context context) {
		NetworkStatus networkStatus;
		if (NetworkUtils.isNetworkAvailable(context))
			networkStatus = NetworkStatus.ONLINE;
		else
			networkStatus = NetworkStatus.OFFLINE;

		return networkStatus;
	}

	/**
	 * A network that is still connecting counts as available, so a send can still fail after this
	 * returns true.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
	}

	/**
	 * Each call builds a new pool and client and replaces the previous ones. The pool allows at
	 * most 100 connections in total.
	 */
	public static void configureHttpClientManager() {

		// Set params
		HttpParams params = new BasicHttpParams();
		ConnManagerParams.setMaxTotalConnections(params, 100);
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);

		// Register schemes
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register((new Scheme(
				"https",
				PlainSocketFactory.getSocketFactory(),
				443)));

		// Create Connection manager - it will be used by every HTTP client
		ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);

		threadSafeHttpClient = new DefaultHttpClient(clientConnectionManager, params);
	}


	/**
	 * Returns true only when the server answers 204. A logged network failure, an invalid URL or
	 * any other status gives false.
	 */
	public static boolean sendEvent(Context context, String AppID, String AppSecret, String userId, Event event) {
		String url = getUrlForEvent(context, AppID, AppSecret, userId, event);
		HttpResponse response = httpGet(url);
		return isResponseOK(response);
	}


	/**
	 * Uri.encode escapes ':' and ';' inside values, so they cannot break the separators. Example:
	 * AppID "a1" and event "start" give
	 * "a1.log?event:start;plfm:android;timestamp:…;userId:…;sessionId:…;" after the base URL, then
	 * any extra params, then "&md5=…".
	 */
	private static String getUrlForEvent(Context context, String AppID, String AppSecret, String userId, Event event) {

		StringBuilder urlStringBuilder = new StringBuilder("");

		urlStringBuilder.append(BASE_URL) // base url
				.append(AppID).append(".log?") // app specified params
				.append(EVENT_NAME_KEY + ":" + Uri.encode(event.getName()) + ";")
				.append(PLATFORM_KEY + ":" + Uri.encode(getPlatformToReport()) + ";")
				.append(TIMESTAMP_KEY + ":" + Uri.encode(String.valueOf(event.getTimeStamp())) + ";")
				.append(USER_ID_KEY + ":" + Uri.encode(userId) + ";")
				.append(SESSION_ID_KEY + ":" + Uri.encode(event.getSessionID()) + ";");

		// Extra params follow in the map's iteration order; a null map adds nothing.
		if(event.getParams() != null) {
			for (Map.Entry<String, String> mapEntry : event.getParams().entrySet()) {
				urlStringBuilder.append(Uri.encode(mapEntry.getKey()) + ":" + Uri.encode(mapEntry.getValue()) + ";");
			}
		}

		// The signature covers only the secret, the app ID and the ".log" path, not the event
		// fields, so it is the same for every event of an app.
		urlStringBuilder.append("&" + MD5_KEY + "=" + getHash(AppSecret + "/" + AppID + ".log"));

		return urlStringBuilder.toString();
	}


	private static String getHash(String string) {
		// Takes the binary MD5 digest, Base64-encodes it and makes it URL-safe: '+' becomes '-',
		// '/' becomes '_' and '=' padding is dropped.
		return TextUtils.getPHPBase64String(TextUtils.getPHPBinaryMD5(string)).replace("+", "-").replace("/", "_").replace("=", "");
	}


	private static HttpResponse httpGet(String url) {
		HttpResponse response = null;

		// Each caught failure is logged and leaves response null, which isResponseOK turns into
		// false.
		try {
			HttpGet request = new HttpGet(url);
			response = threadSafeHttpClient.execute(request);
			// Only the status is read; consuming the body hands the connection back to the pool.
			EntityUtils.consume(response.getEntity());
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Could not send create request to server: uri is invalid");
		} catch (ConnectTimeoutException e) {
			Log.e(TAG, "Could not get response from server: connection timed out");
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "Could not get response from server: socket timed out");
		} catch (IOException e) {
			Log.e(TAG, "Could not get response from server");
		}

		return response;
	}

	private static boolean isResponseOK(HttpResponse response) {
		boolean result = false;
		// Only 204 No Content counts as success. Even 200 is logged with its reason phrase and
		// yields false.
		if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT)
			result = true;
		else if (response != null) {
			StatusLine statusLine = response.getStatusLine();
			Log.e(TAG, "Got bad response from server. Status: " + statusLine.getStatusCode() +
					", reason: " + statusLine.getReasonPhrase());
		}
		return result;
	}


	private static String getPlatformToReport() {
		// The manufacturer comparison ignores case; any other maker reports as android.
		if (Build.MANUFACTURER.equalsIgnoreCase("amazon"))
			return PLATFORM_AMAZON;
		else
			return PLATFORM_ANDROID;
	}
}
