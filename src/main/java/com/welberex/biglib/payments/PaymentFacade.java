/*
 * Static entry point that owns a single BillingHelper and routes payment calls to it. init parses
 * the billing config lazily through ParserHelper and caches it. When the config names Google Play,
 * init builds a PlayBillingHelper; on later calls it only rebinds the activity and listener. The
 * forwarding methods dereference mBillingHelper directly, so they need a successful init and fail
 * after destroy. handlePayResponse takes an activity result's request code, result code and data,
 * and reports the outcome to the listener or to the Play helper.
 */
package com.welberex.biglib.payments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welberex.biglib.facades.AnalyticsFacade;
import com.welberex.biglib.payments.googleplay.iabhelper.PlayBillingHelper;

import java.util.ArrayList;

public class PaymentFacade {

	/**
	 * Process-wide state: the helper is dropped by destroy, while the parsed config and the
	 * validator flag outlive it.
	 */
	private static BillingHelper mBillingHelper = null;
	private static BillingConf billingConfig = null;
	private static boolean enableValidator = true;

	public static final int RESULT_PRODUCT_NOT_FOUND_IN_CONFIG = -2;
	public static final int RESULT_VERIFY_ERROR = -1;
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_DEVELOPER_ERROR = 5;
	public static final int RESULT_ERROR = 6;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;
	public static final String EXTRA_PAYMENT_RESPONSE = "com.welberex.biglib.BillingResponseHandler.paymentResponse";

	public static final String BILLING_FORTUMO = "billingFortumo";
	public static final String BILLING_PLAY = "billingGooglePlay";

	public static final int REQUEST_CODE_GPLAY = 10001;
	public static final int REQUEST_CODE_FORTUMO = 10002;

	/**
	 * Only the GOOGLE_PLAY type yields a helper. Any other type leaves mBillingHelper null, and
	 * the next init simply tries again with the cached config.
	 */
	public static void init(Activity activity, PaymentListener listener) {
		if (mBillingHelper == null) {
			if (billingConfig == null)
				billingConfig = ParserHelper.parseConfig(activity);

			Billing.BillingType type = billingConfig.getBillingType();

			if (type == Billing.BillingType.GOOGLE_PLAY) {
				mBillingHelper = new PlayBillingHelper(activity, listener, billingConfig);
			}

			// Applies a validator flag that was set before the helper existed.
			if (mBillingHelper != null) {
				mBillingHelper.setEnableValidator(enableValidator);
			}
		} else {
			mBillingHelper.setActivity(activity);
			mBillingHelper.setListener(listener);
		}
	}

	/**
	 * Parses and caches the config exactly as init does, so it works before init. Non-Play types
	 * return an empty string.
	 */
	public static String getBillingId(Activity activity) {

		if (billingConfig == null)
			billingConfig = ParserHelper.parseConfig(activity);

		Billing.BillingType type = billingConfig.getBillingType();

		if (type == Billing.BillingType.GOOGLE_PLAY) {
			return PlayBillingHelper.getBillingId();
		}

		return "";

	}

	/**
	 * Stored statically so it survives destroy and reaches the next helper, and it is also pushed
	 * to any live helper.
	 */
	public static void setEnableValidator(boolean enable) {
		enableValidator = enable;
		if (mBillingHelper != null) {
			mBillingHelper.setEnableValidator(enableValidator);
		}
	}

	/**
	 * Each id serves as both name and sku; for example, {"coins"} gives one ProductInfo named
	 * "coins" with sku "coins". The list is stored only in the cached config that init passes to a
	 * new helper, and this method makes no call on an existing helper.
	 */
	public static void setProducts(Context context, String [] products) {
			ArrayList<ProductInfo> list =  new ArrayList<ProductInfo>();
			for(String product: products){

				ProductInfo info = new ProductInfo();
				info.setName(product);
				info.setSku(product);

				list.add(info);

			}

			if (billingConfig == null)
				billingConfig = ParserHelper.parseConfig(context);
			billingConfig.setProducts(list);
	}

	public static Payment getProductInfo(String productId) {
		return mBillingHelper.getProductInfo(productId);
	}

	public static ArrayList<ProductInfo> getProducts() {
		return mBillingHelper.getProducts();
	}

	public static void makePayment(String productId) {
		mBillingHelper.makePayment(productId);
	}

	public static void restorePurchases() {
		mBillingHelper.restorePurchases();
	}

	/**
	 * An unknown name returns false instead of throwing.
	 */
	public static boolean isPaid(String name) {
		ProductInfo product = mBillingHelper.findProduct(name);
		return (product != null) ? product.isPaid() : false;
	}

	public static void consumePurchase(String productId) {
		mBillingHelper.consumePurchase(productId);
	}

	public static void trackPurchase(String productId) {
		mBillingHelper.trackPurchase(productId);
	}

	public static Bundle getPurchaseBundle(Payment paymentResponse) {
		return mBillingHelper.getPurchaseBundle(paymentResponse);
	}
	
	/**
	 * Returns true when the response is handled here. Request codes other than the two known ones
	 * return false without any logging or callbacks.
	 */
	public static boolean handlePayResponse(Intent responseData, int requestCode, int resultCode) {
		boolean result = false;
		
		if (requestCode == REQUEST_CODE_FORTUMO || requestCode == REQUEST_CODE_GPLAY) {
			Log.d("PaymentFacade","Start handle purchase");
			Log.d("PaymentFacade","onActivityResult(" + requestCode + "," + resultCode + "," + responseData);
			
			if (responseData!=null){
				result = true;
				
				if(requestCode == REQUEST_CODE_FORTUMO){
					Log.i("PaymentFacade","Is fortumo purchase");
					// For Fortumo, the Payment arrives serialized in the intent extra. RESULT_OK
					// records revenue before calling onPurchased, and any other result code is
					// passed to onCanceled unchanged.
					Payment paymentResponse = (Payment) responseData.getSerializableExtra(EXTRA_PAYMENT_RESPONSE);					
					
					if (resultCode == PaymentFacade.RESULT_OK) {
						AnalyticsFacade.trackRevenue(paymentResponse.getPriceCurrencyCode(), paymentResponse.getPriceAmount());
						mBillingHelper.getListener().onPurchased(paymentResponse);
					}else
					{
						mBillingHelper.getListener().onCanceled(paymentResponse, resultCode);
					}
				}
				else 
				if (requestCode == REQUEST_CODE_GPLAY && mBillingHelper instanceof PlayBillingHelper ) {
					PlayBillingHelper billing = (PlayBillingHelper) mBillingHelper; 					
					billing.handleActivityResult(requestCode, resultCode, responseData);
			
				} else {
					result = false;
				}
			}
			else
			{						
				Log.d("PaymentFacade","ResponseData is null");
				// With no data, the listener gets a null payment but still receives the original
				// result code.
				mBillingHelper.getListener().onCanceled(null, resultCode);
				result = true;
			}
		}
		
		return result;
		}

	/**
	 * The helper is always nulled, so the next init builds a fresh one from the cached config.
	 */
	public static void destroy(Activity activity) {
		if (mBillingHelper != null)
			mBillingHelper.destroy(activity);
		mBillingHelper = null;
	}

	public static void enableDebugLogging() {
		mBillingHelper.enableDebugLogging();
	}

	public static void disableDebugLogging() {
		mBillingHelper.disableDebugLogging();
	}
}
