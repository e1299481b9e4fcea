/*
 * Records the install referrer and passes the broadcast on to other receivers: onReceive first
 * saves the intent's "referrer" extra into a private preferences file, then hands the same context
 * and intent to each listed receiver in order, calling the adjust receiver only when
 * SupportedFeaturesHelper reports it as supported.
 */
package com.welberex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class InstallReferrerReceiver extends BroadcastReceiver 
{
	public static final String PREFS_FILE_NAME = "InstallReferrerFile";
	void HandleReceiving( Context context, Intent intent )
	{
		SharedPreferences settings = context.getSharedPreferences( PREFS_FILE_NAME, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = settings.edit();

		Bundle extras = intent.getExtras();
		String referrer =  extras.getString( "referrer" );

		editor.putString( "INSTALL_REFERRER", referrer );
		// commit writes synchronously, so the referrer is stored before any of the other receivers
		// runs.
		editor.commit();
	}

	public void onReceive(Context context, Intent intent) 
	{
		HandleReceiving( context, intent );

		new ReferralReceiver().onReceive( context, intent );
		new ReferrerReceiver().onReceive( context, intent );
		new com.sponsorpay.sdk.android.advertiser.InstallReferrerReceiver().onReceive( context, intent );
		new MdotmReceiver().onReceive( context, intent );
		
		if (SupportedFeaturesHelper.IsAdjustSupported())
		    new com.adjust.sdk.ReferrerReceiver().onReceive(context, intent);
	}
}
