/*
 * Robolectric tests of in-app purchases, driven through MoneyBankListener the way the engine calls
 * it, against a store object bound in place of Google Play's billing service. storeKey makes a
 * fresh RSA pair and puts the public half in the billing configuration, and the store signs with a
 * private key, so a purchase verifies only when the two halves match. Answers come back as Bundles
 * whose PARAM_0 is the success flag and whose PARAM_1 or PARAM_2 hold the results.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.PlayBillingStandIn;
import com.welberex.Billing.MoneyBankListener;
import com.welberex.biglib.payments.Billing;
import com.welberex.biglib.payments.BillingConf;
import com.welberex.biglib.payments.PaymentFacade;
import com.welberex.montezumablitz.tango.TreasuresOfMontezumaActivity;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private ActivityController<TreasuresOfMontezumaActivity> game;
	private TreasuresOfMontezumaActivity activity;
	private MoneyBankListener bank;
	private PlayBillingStandIn store;

	@Before
	public void setUp() throws Exception {
		// PaymentFacade keeps these in static fields that outlive a single test in the same JVM;
		// nulling them makes each test start without them.
		for (String name : new String[] { "mBillingHelper", "billingConfig" }) {
			Field field = PaymentFacade.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		game = GameLauncher.launch();
		activity = game.get();
		bank = new MoneyBankListener(activity);
	}

	/** Google Play with two priced products, signing with the given key. */
	private void openStore(PrivateKey key) throws Exception {
		store = new PlayBillingStandIn(activity, key);
		// Prices are in millionths: the loaded products show 990000 as "0.99 USD" and 1990000 as
		// "1.99 USD".
		store.addProduct("gems", 990000, "USD");
		store.addProduct("coins", 1990000, "USD");
		// A bind with this action and package is answered with the store object, which is how
		// product loading and buying reach it.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "Billing"), store);
	}

	/** A store key pair made for this run; the billing configuration takes its public half in place of billing_conf's. */
	private static PrivateKey storeKey() throws Exception {
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Field config = PaymentFacade.class.getDeclaredField("billingConfig");
		config.setAccessible(true);
		// The public key is stored as Base64 of its X.509 encoding. It must be set before products
		// are loaded for purchases to verify.
		config.set(null, new BillingConf(Billing.BillingType.GOOGLE_PLAY, Base64.getEncoder().encodeToString(pair.getPublic().getEncoded())));
		return pair.getPrivate();
	}

	private Bundle loadProducts() {
		Bundle names = new Bundle();
		names.putString("0", "gems");
		names.putString("1", "coins");
		GameLauncher.Answers answers = new GameLauncher.Answers();
		bank.LoadProducts(names, answers);
		// Waits for one answer. PARAM_1 holds the product names and PARAM_2 their prices, keyed
		// "0", "1" in the order asked.
		return GameLauncher.await(answers, 1);
	}

	/** Buys through the store's buy page, which answers as the store decides. */
	private Bundle buy(String product) throws Exception {
		GameLauncher.Answers answers = new GameLauncher.Answers();
		bank.TakeCreditFor(product, answers);
		ShadowActivity.IntentSenderRequest buyPage = shadowOf(activity).getLastIntentSenderRequest();
		Intent answer = store.completeBuy();
		// RESPONSE_CODE 0 means success and maps to RESULT_OK, as does a missing code, since
		// getIntExtra defaults to 0. Any other code is delivered as RESULT_CANCELED.
		int result = answer.getIntExtra("RESPONSE_CODE", 0) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		// Delivering the store's answer under the buy page's request code finishes the purchase,
		// and the engine's answer is then the first Bundle.
		shadowOf(activity).callOnActivityResult(buyPage.requestCode, result, answer);
		return answers.bundles.get(0);
	}

	@Test
	public void productsArePricedAndPaidOnesBought() throws Exception {
		openStore(storeKey());
		Bundle loaded = loadProducts();
		assertTrue(loaded.getBoolean("PARAM_0"));
		assertEquals("gems", loaded.getBundle("PARAM_1").getString("0"));
		assertEquals("coins", loaded.getBundle("PARAM_1").getString("1"));
		assertEquals("0.99 USD", loaded.getBundle("PARAM_2").getString("0"));
		assertEquals("1.99 USD", loaded.getBundle("PARAM_2").getString("1"));

		// Only products marked paid complete their purchase. coins is never marked, so buying it
		// comes back as RESULT_USER_CANCELED.
		store.markPaid("gems");
		Bundle bought = buy("gems");
		assertTrue(bought.getBoolean("PARAM_0"));
		assertEquals("gems", bought.getBundle("PARAM_2").getString("sku"));
		assertTrue(bought.getBundle("PARAM_2").getString("data").contains("\"productId\":\"gems\""));
		assertTrue(PaymentFacade.isPaid("gems"));

		Bundle unpaid = buy("coins");
		assertFalse(unpaid.getBoolean("PARAM_0"));
		assertEquals(PaymentFacade.RESULT_USER_CANCELED, unpaid.getInt("PARAM_1"));

		GameLauncher.Answers restored = new GameLauncher.Answers();
		// SyncWithAccount lists owned purchases under PARAM_1, one Bundle per purchase keyed "0",
		// "1" and so on, so only gems appears.
		bank.SyncWithAccount(restored);
		Bundle owned = restored.bundles.get(0).getBundle("PARAM_1");
		assertEquals(1, owned.size());
		assertEquals("gems", owned.getBundle("0").getString("sku"));

		// Consuming gems takes it off the paid list.
		bank.ConsumeProduct("gems");
		assertFalse(PaymentFacade.isPaid("gems"));
	}

	@Test
	public void aGameStartedAgainLoadsItsProducts() throws Exception {
		openStore(storeKey());
		loadProducts();
		// The first game is destroyed and a second is launched without clearing PaymentFacade, so
		// this checks that a second launch still loads products and reports gems unpaid.
		game.pause().stop().destroy();
		activity = GameLauncher.launch().get();
		bank = new MoneyBankListener(activity);
		openStore(storeKey());
		assertTrue(loadProducts().getBoolean("PARAM_0"));
		assertFalse(PaymentFacade.isPaid("gems"));
	}

	@Test
	public void purchaseWithABadSignatureIsRefused() throws Exception {
		// The store signs with a key unrelated to any configuration, because storeKey is not
		// called here, so the purchase's signature cannot verify.
		openStore(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
		loadProducts();
		store.markPaid("gems");
		Bundle bought = buy("gems");
		assertFalse(bought.getBoolean("PARAM_0"));
		assertEquals(PaymentFacade.RESULT_VERIFY_ERROR, bought.getInt("PARAM_1"));
		assertFalse(PaymentFacade.isPaid("gems"));
	}

	@Test
	public void withoutPlayNothingIsSold() {
		// No store is bound in this test, so loading fails and the product list comes back empty.
		Bundle loaded = loadProducts();
		assertFalse(loaded.getBoolean("PARAM_0"));
		assertTrue(loaded.getBundle("PARAM_1").isEmpty());

		// With a JNICallback the answer shows up as the first "Engine" log line, which must show
		// InvokeMe with a Bundle whose PARAM_0 is false.
		bank.TakeCreditFor("gems", new JNICallback());
		String engine = ShadowLog.getLogsForTag("Engine").get(0).msg;
		assertTrue(engine, engine.startsWith("InvokeMe Bundle[") && engine.contains("PARAM_0=false"));
	}
}
