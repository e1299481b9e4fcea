/*
 * Stand-in for the Facebook SDK 3 (a sign-in service, not served): a graph request. It is sent as
 * an HTTP GET, with the session's token, to the graph server whose base address the system
 * property "com.facebook.graph.url" gives; its JSON answer, or an error when the property is unset,
 * the server can't be reached or it answers an error, goes to the callback on the main thread.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends every request through its own new thread and ignores the httpMethod argument of the
 * constructor.
 */
public class Request {
	public static final String GRAPH_URL_PROPERTY = "com.facebook.graph.url";

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session mSession;
	private final String mGraphPath;
	private final Bundle mParameters;
	private final Callback mCallback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mSession = session;
		mGraphPath = graphPath;
		mParameters = (parameters != null) ? parameters : new Bundle();
		mCallback = callback;
	}

	public static Request executeMyFriendsRequestAsync(Session session, final GraphUserListCallback callback) {
		Request request = new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				List<GraphUser> users = new ArrayList<GraphUser>();
				JSONArray data = (response.getError() != null) ? null
						: response.getGraphObject().getInnerJSONObject().optJSONArray("data");
				for (int i = 0; data != null && i < data.length(); ++i)
					users.add(new GraphUser(data.optJSONObject(i)));
				callback.onCompleted(users, response);
			}
		});
		request.executeAsync();
		return request;
	}

	/**
	 * Returns nothing, where the Facebook SDK returns the RequestAsyncTask that it starts.
	 */
	public void executeAsync() {
		final Handler mainThread = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Response response = execute();
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						mCallback.onCompleted(response);
					}
				});
			}
		}).start();
	}

	private Response execute() {
		String base = System.getProperty(GRAPH_URL_PROPERTY);
		if (base == null)
			return new Response(null, new FacebookRequestError("No graph server is set"));
		Uri.Builder uri = Uri.parse(base).buildUpon().appendEncodedPath(mGraphPath);
		for (String key : mParameters.keySet())
			uri.appendQueryParameter(key, String.valueOf(mParameters.get(key)));
		if (mSession != null && mSession.getAccessToken() != null)
			uri.appendQueryParameter("access_token", mSession.getAccessToken());
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
			try {
				int status = connection.getResponseCode();
				InputStream body = (status < 400) ? connection.getInputStream() : connection.getErrorStream();
				JSONObject json = new JSONObject(new Scanner(body, "UTF-8").useDelimiter("\\A").next());
				JSONObject error = json.optJSONObject("error");
				if (status != HttpURLConnection.HTTP_OK || error != null)
					return new Response(null, new FacebookRequestError(error != null ? error.optString("message") : "HTTP " + status));
				return new Response(new GraphObject(json), null);
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return new Response(null, new FacebookRequestError(e.toString()));
		} catch (JSONException e) {
			return new Response(null, new FacebookRequestError(e.toString()));
		} catch (RuntimeException e) {
			return new Response(null, new FacebookRequestError(e.toString()));
		}
	}
}
