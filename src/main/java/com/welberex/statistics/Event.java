package com.welberex.statistics;

import java.util.Map;

/**
 * One statistics event of a session, stamped with the time (in seconds) it was made.
 */
public class Event {
	private final String mName;
	private final Map<String, String> mParams;
	private final String mSessionID;
	private final long mTimeStamp;

	public Event(String name, Map<String, String> params, String sessionID) {
		mName = name;
		mParams = params;
		mSessionID = sessionID;
		mTimeStamp = System.currentTimeMillis() / 1000;
	}

	public String getName() {
		return mName;
	}

	public Map<String, String> getParams() {
		return mParams;
	}

	public String getSessionID() {
		return mSessionID;
	}

	public long getTimeStamp() {
		return mTimeStamp;
	}
}
