/*
 * Writes debug messages to the platform log under the given tag.
 */
package com.welberex;

import android.util.Log;

public class Logger {
	public static void Debug(String tag, String message) {
		Log.d(tag, message);
	}
}
