/*
 * Stand-in for the ad library's tracer (an ad library, not served): it logs under "Adman".
 */
package com.my.android.adman;

import android.util.Log;

public class Tracer {
	public static void d(String message) {
		Log.d("Adman", message);
	}
}
