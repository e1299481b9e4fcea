/*
 * Stand-in for the install-referrer receiver of MdotM (an ad tracker, not served). It logs the
 * referrer it gets under the tag "Referrer".
 */
package com.welberex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MdotmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Referrer", "com.welberex.MdotmReceiver " + intent.getStringExtra("referrer"));
	}
}
