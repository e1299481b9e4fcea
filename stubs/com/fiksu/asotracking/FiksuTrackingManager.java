/*
 * Stand-in for Fiksu's tracking SDK (an ad tracker, not served): it logs its start.
 */
package com.fiksu.asotracking;

import android.app.Application;
import android.util.Log;

public class FiksuTrackingManager {
	public static void initialize(Application application) {
		Log.i("Fiksu", "initialize " + application.getPackageName());
	}
}
