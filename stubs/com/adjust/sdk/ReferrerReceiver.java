/*
 * Stand-in for the install-referrer receiver of Adjust (an ad tracker, not served). It logs the
 * referrer it gets under the tag "Referrer".
 */
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Referrer", "com.adjust.sdk.ReferrerReceiver " + intent.getStringExtra("referrer"));
	}
}
