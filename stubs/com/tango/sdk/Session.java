/*
 * Stand-in for the Tango SDK's session (a social service, not served). Initialisation succeeds and
 * is reported to the log under the tag "Tango".
 */
package com.tango.sdk;

import android.content.Context;
import android.util.Log;

public class Session {
	public boolean initForNative(Context context, Class<?> activityClass, String appName, String urlScheme) {
		Log.i("Tango", "initForNative " + appName + " " + activityClass.getName() + " " + urlScheme);
		return true;
	}
}
