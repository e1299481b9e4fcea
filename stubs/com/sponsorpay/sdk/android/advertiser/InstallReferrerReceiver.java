/*
 * Stand-in for the install-referrer receiver of Sponsorpay (an ad tracker, not served). It logs the
 * referrer it gets under the tag "Referrer".
 */
package com.sponsorpay.sdk.android.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Referrer", "com.sponsorpay.sdk.android.advertiser.InstallReferrerReceiver " + intent.getStringExtra("referrer"));
	}
}
