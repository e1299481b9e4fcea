/*
 * Bridges the Facebook Android SDK's Session, Request and WebDialog classes to native code,
 * reporting every result as a Bundle passed to a JNICallback. The Bundle uses the key "PARAM_0"
 * for a success flag and, for requests, "PARAM_1" for a nested Bundle of data. All methods share
 * the SDK's single active Session. The hosting activity must forward its lifecycle calls here, and
 * onCreate must run before the other methods so that an active session exists. Graph requests and
 * dialogs are built on the caller's thread but started on the activity's UI thread, and their
 * callbacks fire when the SDK completes them.
 */
package com.welberex.socialconnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welberex.JNICallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FacebookSC {

    private static final int REQUEST_CODE = 1467425727;
    /**
     * Asked for only when Login opens a brand new session with UI; the other open paths request no
     * permissions.
     */
    private final static List<String> READ_PERMISSIONS = Arrays.asList("user_birthday","user_location");
    private static final String LOG_TAG = "FacebookSC";

    /**
     * An inner, non-static class because the failed-login case reads m_activity from the enclosing
     * instance.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        private JNICallback callback = null;

        public SessionStatusCallback() {
            super();
        }

        public SessionStatusCallback(JNICallback _callback) {
            super();
            callback = _callback;
        }
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            Log.d(LOG_TAG,"SessionStatusCallback: state = " + state + ", Exception: " + exception);
            // Transitional states such as opening are only logged; the callback fires just once
            // the session has settled open or closed.
            if(state.isOpened() || state.isClosed()) {
                Bundle values = new Bundle();
                switch(state) {
                    case OPENED:
                    case OPENED_TOKEN_UPDATED: {
                        values.putBoolean( "PARAM_0", true );
                        break;
                    }
                    case CLOSED_LOGIN_FAILED: {
                        // replace the failed session so a later login can start fresh, then report failure
                        Session.setActiveSession( new Session( m_activity ) );
                    }
                    // CLOSED_LOGIN_FAILED falls through into this case after swapping the active
                    // session.
                    case CLOSED: {
                        values.putBoolean( "PARAM_0", false );
                        break;
                    }
                    default: {
                        values.putBoolean( "PARAM_0", false );
                        break;
                    }
                }

                // Exceptions from the native side are caught here so they do not propagate back
                // into the SDK's session notification.
                try {
                    if (callback != null) {
                        callback.InvokeMe(values);
                    }
                } catch (Throwable e) {
                    Log.e(LOG_TAG, "SessionStatusCallback: " + e);
                    e.printStackTrace();
                }
            }
        }
    }

    Activity m_activity = null;
    /**
     * Has no JNICallback, so state changes it sees are only logged; it is attached in onStart,
     * detached in onStop, and handed to restoreSession.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();

    /**
     * Leaves any existing active session alone; otherwise it tries the saved state from
     * onSaveInstanceState, then falls back to a new Session. Later methods call getActiveSession
     * without a null check, so this must run first.
     */
    public void onCreate(Bundle savedInstanceState) {
        Session session = Session.getActiveSession();

        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(m_activity, null, statusCallback, savedInstanceState);
            }
            if (session == null) {
                session = new Session(m_activity);
            }
            Session.setActiveSession(session);
        }
    }

    /**
     * Must be paired with onStop, which removes the same callback instance.
     */
    public void onStart() {
        Session.getActiveSession().addCallback(statusCallback);
    }

    public void onStop() {
        Session.getActiveSession().removeCallback(statusCallback);
    }

    /**
     * Only results carrying REQUEST_CODE reach the session; the requests in Login and
     * RequestPermissions that may show UI are tagged with it.
     */
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        if( REQUEST_CODE == requestCode ) {
            Session.getActiveSession().onActivityResult( m_activity, requestCode, resultCode, data );
        }
    }

    /**
     * Writes the session into the bundle that onCreate later passes to restoreSession.
     */
    public void onSaveInstanceState(Bundle outState) {
        Session session = Session.getActiveSession();
        Session.saveSession(session, outState);
    }

    public FacebookSC( Activity activity) {
        m_activity = activity;
    }

    public boolean IsAuthorised() {
        return Session.getActiveSession().isOpened();
    }

    public void Login(boolean show_ui, JNICallback on_login) {
        Log.d(LOG_TAG, "Logging in");
        Session session = Session.getActiveSession();
        // A token cached from an earlier login lets the session open without UI, so this path
        // ignores show_ui and sets no request code.
        if(session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
            session.openForRead(new Session.OpenRequest(m_activity).
                    setCallback(new SessionStatusCallback(on_login)));
        } else {
            // With show_ui false and no cached token, nothing is started and on_login is never
            // invoked.
            if (show_ui) {
                // A session that is neither open nor closed is still in its created state and can
                // be opened directly.
                if (!session.isOpened() && !session.isClosed()) {
                    //first open
                    Session.OpenRequest openRequest = new Session.OpenRequest(m_activity).
                            setCallback(new SessionStatusCallback(on_login)).
                            setPermissions(READ_PERMISSIONS).
                            setDefaultAudience(SessionDefaultAudience.FRIENDS).
                            setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK).
                            setRequestCode(REQUEST_CODE);
                    session.openForRead(openRequest);
                } else {
                    // An open or closed session is replaced by a fresh one. The fresh session is
                    // opened with the request code but without READ_PERMISSIONS.
                    Session newSession = new Session(m_activity);
                    Session.setActiveSession(newSession);
                    newSession.openForRead(new Session.OpenRequest(m_activity).
                            setCallback(new SessionStatusCallback(on_login)).
                            setRequestCode(REQUEST_CODE));
                }
            }
        }
    }

    public void Logout() {
        Log.d(LOG_TAG, "Logging out");
        Session session = Session.getActiveSession();
        if (!session.isClosed()) {
            // This clears the cached token as well, so a later Login cannot take the
            // CREATED_TOKEN_LOADED shortcut.
            session.closeAndClearTokenInformation();
        }
    }

    public void RequestReadPermissions(String[] szPermissions) {
        RequestPermissions(true, szPermissions);
    }
    public void RequestPublishPermissions(String[] szPermissions) {
        RequestPermissions(false, szPermissions);
    }

    /**
     * ReadOrPublish true requests read permissions, and false requests publish permissions. No
     * callback is given, so the caller learns of the outcome only through the session's status
     * callbacks.
     */
    private void RequestPermissions(boolean ReadOrPublish, String[] szPermissions) {
        Log.d( LOG_TAG, "RequestPermissions called" );
        List<String> aPermissions = Arrays.asList(szPermissions);
        Session session = Session.getActiveSession();
        // Nothing happens if the session is not open or already holds every permission asked for.
        if (session != null) {
            if (session.isOpened()) {
                List<String> aSessionPermissions = session.getPermissions();
                // Example: a session holding user_birthday and user_location, asked for
                // user_birthday, skips the request. Asked for any permission it lacks, it sends
                // the whole list.
                if (!aSessionPermissions.containsAll(aPermissions)) {
                    Log.d( LOG_TAG, "Ready to request publish permitions" );
                    Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(m_activity, aPermissions).
                            setRequestCode(REQUEST_CODE);
                    if (ReadOrPublish) {
                        session.requestNewReadPermissions(newPermissionsRequest);
                    } else {
                        session.requestNewPublishPermissions(newPermissionsRequest);
                    }
                }
            }
        }

    }

    /**
     * On success PARAM_1 holds one Bundle per friend, keyed PARAM_0, PARAM_1 and so on in list
     * order, each with "id" and "name". For two friends these are PARAM_0 and PARAM_1. On error
     * PARAM_1 is an empty Bundle.
     */
    public void RequestFriendsList(final JNICallback callback) {
        // Returns at once; the request is started later on the UI thread.
        m_activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                Session session = Session.getActiveSession();
                Request.executeMyFriendsRequestAsync(session, new Request.GraphUserListCallback() {

                    @Override
                    public void onCompleted(List<GraphUser> users, Response response) {
                        Bundle values = new Bundle();
                        if (response.getError() != null) {
                            values.putBoolean( "PARAM_0", false );
                            values.putBundle( "PARAM_1", new Bundle() );
                        } else {
                            values.putBoolean( "PARAM_0", true );
                            Bundle list = new Bundle();
                            for( int i = 0; i < users.size(); ++i ) {
                                GraphUser user = users.get(i);
                                Bundle info = new Bundle();
                                info.putString( "id", user.getId() );
                                info.putString( "name", user.getName() );
                                list.putBundle( "PARAM_" + i, info );
                            }

                            values.putBundle( "PARAM_1", list );
                        }
                        callback.InvokeMe(values);

                    }
                });
            }
        } );
    }

    /**
     * Performs a GET on the given graph path with params. Each top-level field of the response is
     * stored in PARAM_1 as the string from its toString.
     */
    public void RequestOpenGraph(String url, Bundle params, final JNICallback callback) {
        Log.d(LOG_TAG, "RequestUserPic: " + url);
        Session session = Session.getActiveSession();
        final Request request = new Request(session, url, params, HttpMethod.GET, new Request.Callback() {
            public void onCompleted(Response response) {
                Bundle values = new Bundle();
                FacebookRequestError error = response.getError();

                if (error != null) {
                    values.putBoolean( "PARAM_0", false );
                    values.putBundle( "PARAM_1", new Bundle() );
                } else {
                    // A response without a graph object is treated as success with an empty
                    // PARAM_1.
                    Map<String,Object> map = (response.getGraphObject() != null) ?
                            response.getGraphObject().asMap() : Collections.<String, Object>emptyMap();

                    Bundle b = new Bundle();
                    for(Map.Entry<String, Object > entry : map.entrySet())
                    {
                        b.putString(entry.getKey(), entry.getValue().toString());
                    }
                    values.putBoolean( "PARAM_0", true );
                    values.putBundle( "PARAM_1", b );
                }
                callback.InvokeMe(values);
            }
        });

        // Only execution is posted to the UI thread; a failure to start is logged, and the
        // callback is not invoked then.
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    request.executeAsync();
                } catch( Throwable e ) {
                    Log.e( LOG_TAG, "execute async: " + e );
                }
            }
        });

    }

    /**
     * Succeeds only when the response contains a "picture" object holding a "data" object with a
     * "url". PARAM_1 then carries "id", "url" and "is_silhouette", which is always false.
     */
    public void RequestUserPic(String url, Bundle params, final JNICallback callback) {
        Log.d(LOG_TAG, "RequestOpenGraph: " + url);
        Session session = Session.getActiveSession();
        final Request request = new Request(session, url, params, HttpMethod.GET, new Request.Callback() {
            public void onCompleted(Response response) {
                Log.d(LOG_TAG, "Request.Callback.onCompleted, response: " + response);
                Bundle values = new Bundle();
                FacebookRequestError error = response.getError();
                if (error != null) {
                    values.putBoolean( "PARAM_0", false );
                    values.putBundle( "PARAM_1", new Bundle() );
                } else {
                    values.putBoolean( "PARAM_0", true );
                    GraphObject graphObject = response.getGraphObject();
                    // With no graph object, PARAM_0 stays true and PARAM_1 is never set.
                    if( graphObject != null ) {
                        try {
                            JSONObject obj = graphObject.getInnerJSONObject().
                                    getJSONObject("picture").
                                    getJSONObject("data");

                            Bundle info = new Bundle();
                            info.putString("id", graphObject.asMap().get("id").toString());
                            info.putString("url", obj.getString("url"));
                            info.putBoolean("is_silhouette", false);
                            values.putBundle("PARAM_1", info);
                        } catch (Throwable e) {
                            values.putBoolean( "PARAM_0", false );
                            values.putBundle( "PARAM_1", new Bundle() );
                        }
                    }
                }
                callback.InvokeMe(values);
            }
        });

        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    request.executeAsync();
                } catch( Throwable e ) {
                    Log.e( LOG_TAG, "execute async: " + e );
                }
            }
        });

    }

    /**
     * Opens a Facebook web dialog named by action with params. params must be non-null because it
     * is logged on the calling thread before anything is posted.
     */
    public void RequestDialogAction( final String action, final Bundle params, final JNICallback callback) {
        Log.d(LOG_TAG, "RequestDialogAction: " + action + "?" + params.toString());
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                        Session session = Session.getActiveSession();
                WebDialog dialog = (new WebDialog.Builder(m_activity, session, action, params)).
                                setOnCompleteListener(new WebDialog.OnCompleteListener() {
                            public void onComplete(Bundle values, FacebookException error) {
                                Bundle resValues = new Bundle();
                                Log.d(LOG_TAG, "DialogCallback, values: " + values + " , error = " + error);
                                if (error != null) {
                                    resValues.putBoolean( "PARAM_0", false );
                                    resValues.putBundle( "PARAM_1", new Bundle() );
                                } else {
                                    resValues.putBoolean("PARAM_0", true);
                                    // The values returned by the dialog are passed through
                                    // unchanged as PARAM_1.
                                    resValues.putBundle("PARAM_1", values);
                                }
                                try {
                                    if (callback != null) {
                                        callback.InvokeMe(resValues);
                                    }
                                } catch (Throwable e) {
                                    Log.e(LOG_TAG, "WebDialog.OnCompleteListener: " + e);
                                    e.printStackTrace();
                                }
                            }

                        } ).build();
                    dialog.show();
                } catch( Throwable e ) {
                    Log.e( LOG_TAG, "execute async: " + e );
                    Bundle resValues = new Bundle();
                    resValues.putBoolean( "PARAM_0", false );
                    resValues.putBundle( "PARAM_1", new Bundle() );
                    if (callback != null) {
                        callback.InvokeMe(resValues);
                    }
                }
            }
        });
    }
}
