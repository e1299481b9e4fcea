/*
 * Checks the legacy market billing path. Without a bound market service the game reports that
 * billing is unsupported. With a market object registered for the bind intent and set to answer
 * every request with code 6, a purchase and a silent restore are both expected to show up as
 * RESULT_ERROR in the test, analytics and engine logs. log() collects one tag's messages so that
 * exact strings can be matched.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.MarketBillingStandIn;
import com.welberex.Billing.ResponseHandler;
import com.welberex.montezumablitz.tango.TreasuresOfMontezumaActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LegacyBillingTest {
	private static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void withoutTheMarketBillingIsUnsupported() {
		GameLauncher.launch();
		// EnableInAppPurchases is static and the service answers asynchronously, which is why the
		// looper is run until the log line appears.
		NativeCallsReciever.EnableInAppPurchases();
		GameLauncher.runUntil(() -> log("Test").contains("Billing supported: false"));
		assertTrue(log("Test").contains("Billing supported: false"));
	}

	@Test
	public void marketAnswersReachTheObserverFlurryAndTheEngine() {
		TreasuresOfMontezumaActivity activity = GameLauncher.launch().get();
		MarketBillingStandIn market = new MarketBillingStandIn(activity);
		Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
		// Robolectric resolves bindService for this action and package to the given component and
		// binder; without this registration binding fails, as in the first test.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "MarketBilling"), market);
		NativeCallsReciever.EnableInAppPurchases();
		GameLauncher.runUntil(() -> log("Test").contains("Billing supported: true"));
		assertTrue(log("Test").contains("Billing supported: true"));

		// The test expects this response code to be reported as RESULT_ERROR by both the purchase
		// and the restore.
		market.answerRequestsWith(6);
		activity.mBillingService.requestPurchase("gems");
		assertTrue(log("Test").contains("Purchase of gems: RESULT_ERROR"));
		assertTrue(log("FlurryAgent").contains("logEvent IAP_AndroidEngine {RequestPurchaseResponse=RESULT_ERROR}"));
		assertTrue(log("Engine").contains("nativeOnProductError Purchase error: RESULT_ERROR"));

		// The flag is static, so the finally block resets it even if the restore throws and later
		// tests are not silenced.
		ResponseHandler.mRestoreSilently = true;
		try {
			activity.mBillingService.restoreTransactions();
		} finally {
			ResponseHandler.mRestoreSilently = false;
		}
		assertTrue(log("FlurryAgent").contains("logEvent IAP_AndroidEngine {RestoreTransactionsResponse=RESULT_ERROR with silently flag}"));
		// Only the purchase error reaches the engine; the silent restore adds nothing there, so
		// the count stays at one.
		assertEquals(1, log("Engine").size());
		assertTrue(log("Test").contains("Restore transactions: RESULT_ERROR"));
	}
}
