/*
 * Checks the two offline notifications and the install-referrer broadcast. The notification test
 * schedules both alarms through NativeCallsReciever, fires each alarm's PendingIntent, waits for
 * two notifications, and then checks their texts and that each content intent opens the launcher
 * activity. The referrer test broadcasts an INSTALL_REFERRER intent to the game's package and
 * expects NativeCallsReciever to store the referrer and five receivers, in a fixed order, each to
 * log it.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.util.Log;

import com.welberex.montezumablitz.tango.TreasuresOfMontezumaActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	@Test
	public void alarmsPostNotificationsThatOpenTheGame() throws Exception {
		TreasuresOfMontezumaActivity activity = GameLauncher.launch().get();
		// now is read before scheduling, so each trigger time minus now is at least the requested
		// period.
		long now = System.currentTimeMillis();
		NativeCallsReciever.InitOfflineNotifications(3600, "Come back", "Your treasures wait");
		NativeCallsReciever.InitOfflineEnergyNotifications(600, "Energy", "Energy is full");

		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
		assertEquals(2, alarms.size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			long period = alarm.getTriggerAtMs() - now;
			// 600 s gives 600000 ms and 3600 s gives 3600000 ms; the upper bound of 3601000 allows
			// one second for the time spent scheduling.
			assertTrue(period >= 600000 && period < 3601000);
			alarm.operation.send();
		}
		NotificationManager notifications = activity.getSystemService(NotificationManager.class);
		// The notifications are posted after the alarms fire, so the looper runs until both exist.
		GameLauncher.runUntil(() -> shadowOf(notifications).getAllNotifications().size() == 2);

		List<String> texts = new ArrayList<String>();
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			texts.add(notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getString(Notification.EXTRA_TEXT));
			notification.contentIntent.send();
			Intent opens = shadowOf(activity.getApplication()).getNextStartedActivity();
			assertEquals(TreasuresOfMontezumaActivity.class.getName(), opens.getComponent().getClassName());
			// resolveActivity checks that the started intent matches an activity that the package
			// manager knows about.
			assertNotNull(activity.getPackageManager().resolveActivity(opens, 0));
		}
		assertTrue(texts.contains("Come back: Your treasures wait"));
		assertTrue(texts.contains("Energy: Energy is full"));
		assertEquals(2, texts.size());
	}

	@Test
	public void referrerIsStoredAndForwarded() {
		GameLauncher.launch();
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage("com.welberex.montezumablitz.tango").putExtra("referrer", "utm_source=friends");
		org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(referrer);
		// Each receiver logs one "Referrer" line, so five lines mean every receiver has run.
		GameLauncher.runUntil(() -> ShadowLog.getLogsForTag("Referrer").size() == 5);

		assertEquals("utm_source=friends", NativeCallsReciever.MarketReferrer());
		List<String> forwarded = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Referrer")) {
			assertTrue(item.msg.endsWith(" utm_source=friends"));
			// Each message has the form "<receiver class> <referrer>", so the first word names the
			// receiver, and the list keeps the order of delivery.
			forwarded.add(item.msg.split(" ")[0]);
		}
		assertEquals(List.of("com.welberex.ReferralReceiver", "com.welberex.ReferrerReceiver",
				"com.sponsorpay.sdk.android.advertiser.InstallReferrerReceiver", "com.welberex.MdotmReceiver",
				"com.adjust.sdk.ReferrerReceiver"), forwarded);
	}
}
