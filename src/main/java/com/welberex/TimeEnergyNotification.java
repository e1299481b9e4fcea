/*
 * On each broadcast, posts a notification whose ticker, title and text come from the intent's
 * "title" and "message" extras. Tapping it opens an activity in the app's package. It always uses
 * id 312, so a new broadcast replaces this receiver's earlier notification, and it does not
 * collide with TimeNotification's 311.
 */
package com.welberex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class TimeEnergyNotification extends BroadcastReceiver {

	
	private static final int NOTIFY_ID = 312;
	
	@Override 
	public void onReceive(Context context, Intent intent) { 
		Log.d("NOTIFY", "Notify onReceive");
		// A missing extra makes getStringExtra return null, leaving that text blank; auto-cancel
		// removes the notification when tapped.
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(com.welberex.R.drawable.icon)
		        .setAutoCancel(true)
		        .setTicker(intent.getStringExtra("message"))
		        .setContentTitle(intent.getStringExtra("title"))
		        .setContentText(intent.getStringExtra("message"))
		        ;    
		
		Intent notificationIntent = new Intent();
		// The class name is the runtime package name plus a fixed suffix, so that activity must
		// exist in the same package.
		notificationIntent.setClassName(context, context.getPackageName() + ".TreasuresOfMontezumaActivity");
		// A receiver context is not an activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, 
		        notificationIntent, 0);

		mBuilder.setContentIntent(contentIntent); 
		
		NotificationManager mNotificationManager =
		    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);	
		mNotificationManager.notify(NOTIFY_ID, mBuilder.build());		
	} 
}
