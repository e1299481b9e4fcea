/*
 * Stand-in for the Facebook SDK 3 (a sign-in service, not served): a JSON object of the graph.
 */
package com.facebook.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GraphObject {
	private final JSONObject mJson;

	public GraphObject(JSONObject json) {
		mJson = json;
	}

	public JSONObject getInnerJSONObject() {
		return mJson;
	}

	public Map<String, Object> asMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = mJson.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, mJson.opt(key));
		}
		return map;
	}
}
