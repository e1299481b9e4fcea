/*
 * Stand-in for the GCM client library (not served). The registration id is the one a registration
 * stored in this app's preferences, empty when there is none.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
	public static final String PREFERENCES = "com.google.android.gcm";
	public static final String PROPERTY_REG_ID = "regId";

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}
}
