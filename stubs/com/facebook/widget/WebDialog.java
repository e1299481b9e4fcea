/*
 * Stand-in for the Facebook SDK 3 (a sign-in service, not served): a dialog of the graph server.
 * It is built only on an open session. Shown, it is sent as a graph request to "dialog/<action>";
 * the values of the server's answer, or its error, complete it.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.util.Map;

public class WebDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {
		private final Session mSession;
		private final String mAction;
		private final Bundle mParameters;
		private OnCompleteListener mListener = null;

		public Builder(Context context, Session session, String action, Bundle parameters) {
			if (session == null || !session.isOpened())
				throw new FacebookException("The session is not open");
			mSession = session;
			mAction = action;
			mParameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(this);
		}
	}

	private final Builder mBuilder;

	private WebDialog(Builder builder) {
		mBuilder = builder;
	}

	public void show() {
		new Request(mBuilder.mSession, "dialog/" + mBuilder.mAction, mBuilder.mParameters, HttpMethod.GET,
				new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						if (mBuilder.mListener == null)
							return;
						if (response.getError() != null) {
							mBuilder.mListener.onComplete(null, new FacebookException(response.getError().getErrorMessage()));
							return;
						}
						Bundle values = new Bundle();
						for (Map.Entry<String, Object> entry : response.getGraphObject().asMap().entrySet())
							values.putString(entry.getKey(), String.valueOf(entry.getValue()));
						mBuilder.mListener.onComplete(values, null);
					}
				}).executeAsync();
	}
}
