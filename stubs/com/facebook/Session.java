/*
 * Stand-in for the Facebook SDK 3 (a sign-in service, not served): the login session. It opens at
 * once with the permissions asked for (there is no login screen), with a token made here, and
 * tells its callbacks each state it passes. Its token is saved in and restored from an
 * activity's saved state; closing clears it.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Opens without login or network: the token is a random UUID and the permissions asked for are
 * granted at once, publish ones like read ones. The context, the tokenCachingStrategy, the default
 * audience, the login behavior and the request codes are all ignored.
 */
public class Session {
	private static final String TOKEN_KEY = "com.facebook.Session.token";
	private static final String PERMISSIONS_KEY = "com.facebook.Session.permissions";
	private static Session sActiveSession = null;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback mCallback = null;
		private List<String> mPermissions = new ArrayList<String>();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			mPermissions = permissions;
			return this;
		}

		public OpenRequest setDefaultAudience(SessionDefaultAudience audience) {
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
			return this;
		}

		public OpenRequest setRequestCode(int requestCode) {
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> mPermissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			mPermissions = permissions;
		}

		public NewPermissionsRequest setRequestCode(int requestCode) {
			return this;
		}
	}

	private SessionState mState = SessionState.CREATED;
	private String mToken = null;
	private final ArrayList<String> mPermissions = new ArrayList<String>();
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	/**
	 * The session whose token the bundle holds, null when it holds none.
	 */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback,
			Bundle bundle) {
		String token = bundle.getString(TOKEN_KEY);
		if (token == null)
			return null;
		Session session = new Session(context);
		session.mToken = token;
		session.mPermissions.addAll(bundle.getStringArrayList(PERMISSIONS_KEY));
		session.mState = SessionState.CREATED_TOKEN_LOADED;
		session.addCallback(callback);
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null && session.mToken != null) {
			bundle.putString(TOKEN_KEY, session.mToken);
			bundle.putStringArrayList(PERMISSIONS_KEY, session.mPermissions);
		}
	}

	/**
	 * allowLoginUI is ignored, so a session is opened and made active even when it is false and no
	 * token is cached, where the Facebook SDK returns null.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !mCallbacks.contains(callback))
			mCallbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	/** No login screen is ever started, so no result is this session's. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public SessionState getState() {
		return mState;
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	public boolean isClosed() {
		return mState.isClosed();
	}

	public List<String> getPermissions() {
		return mPermissions;
	}

	public String getAccessToken() {
		return mToken;
	}

	public void openForRead(OpenRequest request) {
		if (mState != SessionState.CREATED && mState != SessionState.CREATED_TOKEN_LOADED)
			throw new UnsupportedOperationException("Cannot open a session that is " + mState);
		addCallback(request.mCallback);
		setState(SessionState.OPENING);
		if (mToken == null)
			mToken = UUID.randomUUID().toString();
		addPermissions(request.mPermissions);
		setState(SessionState.OPENED);
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		addPermissions(request.mPermissions);
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		requestNewReadPermissions(request);
	}

	public void closeAndClearTokenInformation() {
		mToken = null;
		mPermissions.clear();
		setState(SessionState.CLOSED);
	}

	private void addPermissions(List<String> permissions) {
		for (String permission : permissions) {
			if (!mPermissions.contains(permission))
				mPermissions.add(permission);
		}
	}

	/**
	 * Callbacks run in the caller's thread before this returns, so openForRead reports OPENING and
	 * then OPENED before it returns; the Facebook SDK delivers them through a handler.
	 */
	private void setState(SessionState state) {
		mState = state;
		for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks))
			callback.call(this, state, null);
	}
}
