/*
 * Stand-in for the Facebook SDK 3 (a sign-in service, not served): the answer to a graph request,
 * a graph object or an error.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject mGraphObject;
	private final FacebookRequestError mError;

	Response(GraphObject graphObject, FacebookRequestError error) {
		mGraphObject = graphObject;
		mError = error;
	}

	public GraphObject getGraphObject() {
		return mGraphObject;
	}

	public FacebookRequestError getError() {
		return mError;
	}

	@Override
	public String toString() {
		return "Response: " + (mError != null ? mError : mGraphObject.getInnerJSONObject());
	}
}
