package com.welberex.statistics;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryReportAPI {
	/**
	 * Reports an event with one parameter to Flurry.
	 */
	public static void ReportEvent(String event, String param, String value) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(param, value);
		FlurryAgent.logEvent(event, params);
	}
}
