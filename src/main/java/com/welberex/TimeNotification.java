/*
 * Builds and posts a notification from the broadcast's "title" and "message" extras, with a tap
 * intent that starts an activity in the app's package. The fixed id 311 means each broadcast
 * overwrites the previous notification from this receiver. Because TimeEnergyNotification uses
 * 312, the two can be shown side by side.
 */
package com.welberex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class TimeNotification extends BroadcastReceiver {

	
	private static final int NOTIFY_ID = 311;
	
	@Override 
	public void onReceive(Context context, Intent intent) { 
		Log.d("NOTIFY", "Notify onReceive");
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(com.welberex.R.drawable.icon)
		        .setAutoCancel(true)
		        .setTicker(intent.getStringExtra("message"))
		        .setContentTitle(intent.getStringExtra("title"))
		        .setContentText(intent.getStringExtra("message"))
		        ;
		
		
		Intent notificationIntent = new Intent();
		// The target activity is found by name at run time: the package name plus a fixed suffix.
		notificationIntent.setClassName(context, context.getPackageName() + ".TreasuresOfMontezumaActivity");
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 and flags 0; the tap intent launches the activity in a new task because
		// of the flag set above.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, 
		        notificationIntent, 0);

		mBuilder.setContentIntent(contentIntent); 

		
		NotificationManager mNotificationManager =
		    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);	
		
		mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
		
	
	} 
}
