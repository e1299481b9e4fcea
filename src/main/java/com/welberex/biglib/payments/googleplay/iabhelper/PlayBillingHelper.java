/*
 * Works with the Play in-app billing service, version 3. The constructor binds the service, and
 * onServiceConnected checks support, caches the configured products' details and reports init to
 * the listener. makePayment opens the buy page and remembers the product in mPurchasing, which
 * handleActivityResult takes back to check the answer and mark the product paid. restorePurchases
 * and consumePurchase both read owned purchases through getOwnedPurchases. getPaymentInfo fills
 * prices from the details cached at init.
 */
package com.welberex.biglib.payments.googleplay.iabhelper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.welberex.biglib.facades.AnalyticsFacade;
import com.welberex.biglib.payments.BillingConf;
import com.welberex.biglib.payments.BillingHelper;
import com.welberex.biglib.payments.Payment;
import com.welberex.biglib.payments.PaymentFacade;
import com.welberex.biglib.payments.PaymentListener;
import com.welberex.biglib.payments.ProductInfo;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing through Google Play's billing service: binds it, reads the products' prices, starts
 * the store's buy page and checks what it answers against the store's public key.
 */
public class PlayBillingHelper extends BillingHelper implements ServiceConnection {
	private static final String TAG = "PlayBillingHelper";
	private static final String SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String PLAY_PACKAGE = "com.android.vending";
	/**
	 * Version of the billing interface passed on every call.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	private final BillingConf mConfig;
	private IInAppBillingService mService = null;
	private boolean mDebugLogging = false;
	/**
	 * Details by sku, filled at init; getPaymentInfo reads prices from here.
	 */
	private final HashMap<String, JSONObject> mSkuDetails = new HashMap<String, JSONObject>();
	/**
	 * The product whose buy page is open: set by makePayment, cleared on its result or on failure.
	 */
	private ProductInfo mPurchasing = null;

	public PlayBillingHelper(Activity activity, PaymentListener listener, BillingConf config) {
		mConfig = config;
		setActivity(activity);
		setListener(listener);
		setProducts(config.getProducts());

		Intent intent = new Intent(SERVICE_ACTION).setPackage(PLAY_PACKAGE);
		// A failed bind never reaches onServiceConnected, so the listener passed in is told here.
		if (!activity.bindService(intent, this, Context.BIND_AUTO_CREATE))
			listener.onPaymentFacadeInitFailed(PaymentFacade.RESULT_BILLING_UNAVAILABLE);
	}

	public static String getBillingId() {
		return PaymentFacade.BILLING_PLAY;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		mService = IInAppBillingService.Stub.asInterface(binder);
		// Starts as unavailable, so a null binder reports RESULT_BILLING_UNAVAILABLE.
		int code = PaymentFacade.RESULT_BILLING_UNAVAILABLE;
		try {
			if (mService != null)
				code = mService.isBillingSupported(API_VERSION, getPackage(), ITEM_TYPE_INAPP);
			// Details load only when billing is supported, and their code becomes the init result.
			if (code == PaymentFacade.RESULT_OK)
				code = loadSkuDetails();
		} catch (RemoteException e) {
			code = PaymentFacade.RESULT_ERROR;
		}
		debug("Init finished with " + code);
		// Without a listener the result is dropped.
		if (getListener() == null)
			return;
		if (code == PaymentFacade.RESULT_OK)
			getListener().onPaymentFacadeInitFinished();
		else
			getListener().onPaymentFacadeInitFailed(code);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	private int loadSkuDetails() throws RemoteException {
		ArrayList<String> skus = new ArrayList<String>();
		for (ProductInfo product : getProducts())
			skus.add(product.getSku());
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		// One query for all configured skus.
		Bundle details = mService.getSkuDetails(API_VERSION, getPackage(), ITEM_TYPE_INAPP, query);
		int code = details.getInt("RESPONSE_CODE");
		ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
		// A failing code is returned as is; OK without a list also returns OK, so init succeeds
		// with no prices cached.
		if (code != PaymentFacade.RESULT_OK || list == null)
			return code;
		try {
			for (String item : list) {
				JSONObject json = new JSONObject(item);
				// Keyed by productId; a later entry with the same id replaces an earlier one.
				mSkuDetails.put(json.getString("productId"), json);
				debug("Sku details " + item);
			}
		} catch (JSONException e) {
			// One unreadable entry fails init, though entries parsed before it stay cached.
			return PaymentFacade.RESULT_ERROR;
		}
		return code;
	}

	@Override
	protected Payment getPaymentInfo(ProductInfo product) {
		Payment payment = createPaymentResponse(product, getPackage());
		// A null product or a sku without cached details leaves the price fields unset.
		JSONObject details = (product == null) ? null : mSkuDetails.get(product.getSku());
		if (details != null) {
			payment.setPrice(details.optString("price"));
			payment.setPriceCurrencyCode(details.optString("price_currency_code"));
			// Micros to units, e.g. 1990000 gives 1.99.
			payment.setPriceAmount(details.optLong("price_amount_micros") / 1000000f);
		}
		return payment;
	}

	@Override
	protected void makePayment(ProductInfo product) {
		// A null product is reported as cancelled before any service call.
		if (product == null) {
			getListener().onCanceled(createPaymentResponse(null, getPackage()), PaymentFacade.RESULT_PRODUCT_NOT_FOUND_IN_CONFIG);
			return;
		}
		int code;
		try {
			// The empty string is the developer payload.
			Bundle buy = mService.getBuyIntent(API_VERSION, getPackage(), product.getSku(), ITEM_TYPE_INAPP, "");
			code = buy.getInt("RESPONSE_CODE");
			if (code == PaymentFacade.RESULT_OK) {
				PendingIntent buyPage = buy.getParcelable("BUY_INTENT");
				// Set before the page starts so handleActivityResult can find the product; the
				// result comes back under REQUEST_CODE_GPLAY.
				mPurchasing = product;
				debug("Buying " + product.getSku());
				getActivity().startIntentSenderForResult(buyPage.getIntentSender(), PaymentFacade.REQUEST_CODE_GPLAY,
						new Intent(), 0, 0, 0);
				return;
			}
		} catch (RemoteException e) {
			code = PaymentFacade.RESULT_ERROR;
		} catch (IntentSender.SendIntentException e) {
			code = PaymentFacade.RESULT_ERROR;
		}
		// Clears the mark also when starting the page threw after it was set.
		mPurchasing = null;
		getListener().onCanceled(getPaymentInfo(product), code);
	}

	/**
	 * The store's answer to the buy page: a purchase whose signature checks out when the validator
	 * is on, else a cancel with the store's code.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Taken and cleared first so a second result cannot reuse it.
		ProductInfo product = mPurchasing;
		mPurchasing = null;
		// A missing RESPONSE_CODE counts as OK, leaving the decision to resultCode and the data.
		int code = data.getIntExtra("RESPONSE_CODE", PaymentFacade.RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		debug("Buy page answered " + resultCode + ", code " + code + ": " + purchaseData);

		if (resultCode != Activity.RESULT_OK || code != PaymentFacade.RESULT_OK || purchaseData == null) {
			// A store error code is passed on; a cancel with code OK, e.g. the user backing out,
			// becomes RESULT_USER_CANCELED.
			getListener().onCanceled(getPaymentInfo(product),
					code != PaymentFacade.RESULT_OK ? code : PaymentFacade.RESULT_USER_CANCELED);
			return;
		}
		Payment payment = toPayment(purchaseData, signature);
		// Data naming no game product also ends here, as RESULT_VERIFY_ERROR.
		if (payment == null || (getEnableValidator() && !verify(purchaseData, signature))) {
			getListener().onCanceled(payment != null ? payment : getPaymentInfo(product), PaymentFacade.RESULT_VERIFY_ERROR);
			return;
		}
		// toPayment found this sku among the products, so the lookup returns a product.
		findProductBySku(payment.getSku()).setPaid(true);
		getListener().onPurchased(payment);
	}

	/**
	 * The payment of a product in the store's purchase data; null when the data can't be read or
	 * names no product of the game.
	 */
	private Payment toPayment(String purchaseData, String signature) {
		try {
			ProductInfo product = findProductBySku(new JSONObject(purchaseData).getString("productId"));
			if (product == null)
				return null;
			Payment payment = getPaymentInfo(product);
			payment.setgPlayIAPPurchaseData(purchaseData);
			payment.setgPlayIAPPurchaseDataSignature(signature);
			return payment;
		} catch (JSONException e) {
			Log.e(TAG, "Bad purchase data " + purchaseData);
			return null;
		}
	}

	private boolean verify(String data, String signature) {
		try {
			// The configured key is Base64 of an X.509 key; decode or key errors land in the catch
			// and count as unverified.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mConfig.getPublicKey(), Base64.DEFAULT)));
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(key);
			check.update(data.getBytes("UTF-8"));
			// A null signature fails even when the key is valid.
			return signature != null && check.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Signature not verified: " + e);
			return false;
		}
	}

	/**
	 * The purchases the store says are owned, with a valid signature when the validator is on.
	 */
	private ArrayList<Payment> getOwnedPurchases() throws RemoteException {
		ArrayList<Payment> owned = new ArrayList<Payment>();
		Bundle purchases = mService.getPurchases(API_VERSION, getPackage(), ITEM_TYPE_INAPP, null);
		ArrayList<String> data = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		// Data and signatures are paired by index; a missing data list gives no purchases.
		for (int i = 0; data != null && i < data.size(); ++i) {
			Payment payment = toPayment(data.get(i), signatures.get(i));
			// Unreadable or unknown purchases are skipped rather than failing the whole list.
			if (payment != null && (!getEnableValidator() || verify(data.get(i), signatures.get(i))))
				owned.add(payment);
		}
		return owned;
	}

	@Override
	protected void restorePurchases() {
		try {
			ArrayList<Payment> owned = getOwnedPurchases();
			// Each owned product is marked paid before the listener gets the list.
			for (Payment payment : owned)
				findProductBySku(payment.getSku()).setPaid(true);
			getListener().onRestored(owned);
		} catch (RemoteException e) {
			// On a remote failure the listener is not called.
			Log.e(TAG, "Restore failed: " + e);
		}
	}

	@Override
	protected void consumePurchase(ProductInfo product) {
		try {
			for (Payment payment : getOwnedPurchases()) {
				// Only the first owned purchase with the product's sku is consumed; a null product
				// consumes nothing.
				if (product == null || !payment.getSku().equals(product.getSku()))
					continue;
				// The purchase token in the stored purchase data names what to consume.
				String token = new JSONObject(payment.getgPlayIAPPurchaseData()).getString("purchaseToken");
				int code = mService.consumePurchase(API_VERSION, getPackage(), token);
				debug("Consumed " + product.getSku() + " with " + code);
				if (code == PaymentFacade.RESULT_OK) {
					// The paid flag and the listener change only on RESULT_OK; any other code just
					// ends the search.
					product.setPaid(false);
					getListener().onConsume(payment);
				}
				return;
			}
		} catch (RemoteException e) {
			Log.e(TAG, "Consume failed: " + e);
		} catch (JSONException e) {
			Log.e(TAG, "Consume failed: " + e);
		}
	}

	@Override
	protected void trackPurchase(ProductInfo product) {
		Payment payment = getPaymentInfo(product);
		// Reports the price cached from the store's details at init.
		AnalyticsFacade.trackRevenue(payment.getPriceCurrencyCode(), payment.getPriceAmount());
	}

	@Override
	protected void internalDestroy(Activity activity) {
		// Unbinds only while a binder is held.
		if (mService != null)
			activity.unbindService(this);
		mService = null;
	}

	@Override
	public void enableDebugLogging() {
		mDebugLogging = true;
	}

	@Override
	public void disableDebugLogging() {
		mDebugLogging = false;
	}

	private void debug(String message) {
		// Messages appear only after enableDebugLogging.
		if (mDebugLogging)
			Log.d(TAG, message);
	}

	@Override
	public Bundle getPurchaseBundle(Payment payment) {
		Bundle bundle = new Bundle();
		bundle.putString("sku", payment.getSku());
		bundle.putString("data", payment.getgPlayIAPPurchaseData());
		bundle.putString("signature", payment.getgPlayIAPPurchaseDataSignature());
		return bundle;
	}
}
