/*
 * Stand-in for Google Play's billing service (a billing service, not rebuilt). It answers unpaid:
 * its catalogue is empty and every purchase ends cancelled, until a test's own calls add priced
 * products (addProduct) and mark a product paid (markPaid). What it sells it signs with the key
 * it is given. completeBuy is the answer of its buy page to the purchase in progress.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its catalogue, paid skus and owned purchases in memory only, and ignores the apiVersion,
 * packageName and type arguments of every call; isBillingSupported answers OK for any of them,
 * where Google Play checks the version and the type.
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub {
	private static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, ERROR = 6, ALREADY_OWNED = 7, NOT_OWNED = 8;

	private final Context mContext;
	private final PrivateKey mSigningKey;
	private final Map<String, JSONObject> mCatalogue = new LinkedHashMap<String, JSONObject>();
	private final HashSet<String> mPaid = new HashSet<String>();
	/** Purchase data of the owned products by sku, with their signatures. */
	private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();
	private String mBuying = null;

	public PlayBillingStandIn(Context context, PrivateKey signingKey) {
		mContext = context;
		mSigningKey = signingKey;
	}

	public void addProduct(String sku, long priceMicros, String currency) throws JSONException {
		// The detail JSON carries no type, title or description field, all of which Google Play's
		// product details have.
		mCatalogue.put(sku, new JSONObject().put("productId", sku)
				.put("price", String.format("%.2f %s", priceMicros / 1e6, currency))
				.put("price_amount_micros", priceMicros).put("price_currency_code", currency));
	}

	public void markPaid(String sku) {
		mPaid.add(sku);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return OK;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
			if (mCatalogue.containsKey(sku))
				details.add(mCatalogue.get(sku).toString());
		}
		Bundle answer = answer(OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	/**
	 * developerPayload is dropped, so the purchase data that completeBuy builds has no
	 * developerPayload and no purchaseState field, both of which Google Play's purchase data
	 * carries.
	 */
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!mCatalogue.containsKey(sku))
			return answer(ITEM_UNAVAILABLE);
		if (mOwned.containsKey(sku))
			return answer(ALREADY_OWNED);
		mBuying = sku;
		Bundle answer = answer(OK);
		Intent buyPage = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buyPage, 0));
		return answer;
	}

	/**
	 * The buy page's answer: the signed purchase when the product is paid, else a cancel.
	 */
	public Intent completeBuy() throws Exception {
		String sku = mBuying;
		mBuying = null;
		Intent result = new Intent();
		if (sku == null || !mPaid.contains(sku))
			return result.putExtra("RESPONSE_CODE", USER_CANCELED);
		String data = new JSONObject().put("orderId", UUID.randomUUID().toString())
				.put("packageName", mContext.getPackageName()).put("productId", sku)
				.put("purchaseTime", System.currentTimeMillis())
				.put("purchaseToken", UUID.randomUUID().toString()).toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(mSigningKey);
		signer.update(data.getBytes("UTF-8"));
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		mOwned.put(sku, new String[] { data, signature });
		return result.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", signature);
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (Map.Entry<String, String[]> owned : mOwned.entrySet()) {
			skus.add(owned.getKey());
			data.add(owned.getValue()[0]);
			signatures.add(owned.getValue()[1]);
		}
		Bundle answer = answer(OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String[]> owned : mOwned.entrySet()) {
			try {
				if (new JSONObject(owned.getValue()[0]).getString("purchaseToken").equals(purchaseToken)) {
					mOwned.remove(owned.getKey());
					mPaid.remove(owned.getKey());
					return OK;
				}
			} catch (JSONException e) {
				return ERROR;
			}
		}
		return NOT_OWNED;
	}

	private static Bundle answer(int code) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		return answer;
	}
}
