/*
 * Connects a payment facade to callbacks and answers each callback with a Bundle whose PARAM_0 is
 * a success flag. LoadProducts must come first: it registers the product ids and starts facade
 * init. The facade then reports back through the listener methods here, and
 * onPaymentFacadeInitFinished sets isFacadeInitialized. That flag gates purchases, restores,
 * consumption and tracking; before it is set, those calls either answer failure at once or do
 * nothing. Only one load, one purchase and one restore can be pending at a time, each held in its
 * own callback field until answered.
 */
package com.welberex.Billing;

import android.os.Bundle;
import android.util.Log;

import com.welberex.JNICallback;
import com.welberex.Test;
import com.welberex.biglib.payments.Payment;
import com.welberex.biglib.payments.PaymentFacade;
import com.welberex.biglib.payments.PaymentListener;
import com.welberex.biglib.payments.ProductInfo;

import java.util.ArrayList;

public class MoneyBankListener implements PaymentListener {
	private final static String TAG = MoneyBankListener.class.getSimpleName();
	
	private Test testActivity = null;
	
	/**
	 * Each callback field is non-null only while its request is pending. It also acts as the busy
	 * flag, so a second request of the same kind is dropped without its callback ever running. It
	 * is cleared right after InvokeMe.
	 */
	private JNICallback purchaseCallback = null;
	private JNICallback restoreCallback = null;
	private JNICallback loadCallback = null;
	
	/**
	 * Product id of the pending purchase, or "" when none; onPurchased answers only a payment
	 * whose sku equals it.
	 */
	private String purchaseId = "";
	
	/**
	 * Set only in onPaymentFacadeInitFinished and never reset in this class.
	 */
	private Boolean isFacadeInitialized = false;
	/**
	 * Set as soon as setup starts, not when init finishes, so any later LoadProducts call returns
	 * without invoking its callback, whatever the init outcome.
	 */
	private Boolean areProductsLoaded = false;
	
	public MoneyBankListener(Test testActivity) {
		Log.d(TAG, "PaymentFacade MoneyBankListener init");
		this.testActivity = testActivity;
	}
	
	public String GetBillingId() {
		return PaymentFacade.getBillingId(testActivity);
	}
	
	public void SetEnableValidator(boolean enable) {
		PaymentFacade.setEnableValidator(enable);
	}
	
	public void LoadProducts(final Bundle productsId, JNICallback on_finish) {
		Log.d(TAG, "PaymentFacade MoneyBankListener LoadProducts");
		if (areProductsLoaded) { // они уже загружены
			return;
		}
		if (loadCallback != null) { // уже идет процесс загрузки
			return;
		}
		
		loadCallback = on_finish;
		
		// The bundle must hold ids under keys "0" to size()-1; for example {"0":"a","1":"b"} gives
		// ["a","b"]. A missing key leaves a null entry.
		String[] items = new String[productsId.size()];
		for (int i = 0; i < productsId.size(); ++i) {
			items[i] = productsId.getString(Integer.toString(i));
		}			
		
		PaymentFacade.setProducts(testActivity, items);		
		// The result comes back later through onPaymentFacadeInitFinished or
		// onPaymentFacadeInitFailed, which answer loadCallback.
		PaymentFacade.init(testActivity, this);
		PaymentFacade.enableDebugLogging();
		areProductsLoaded = true;
	}
	
	public void TakeCreditFor(String what, JNICallback on_success) {
		Log.d(TAG, "PaymentFacade MoneyBankListener TakeCreditFor");
		// Before init, the caller gets an immediate failure bundle (false, code 0, empty bundle)
		// in the same three-key shape that onPurchased and onCanceled use.
		if (!isFacadeInitialized) {
			if (on_success != null) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("PARAM_0", false);
				bundle.putInt("PARAM_1", 0);
				bundle.putBundle("PARAM_2", new Bundle());
				on_success.InvokeMe(bundle);
			}
		} else {
			if (purchaseCallback == null) { // нет активной покупки
				purchaseCallback = on_success;
				purchaseId = what;
				PaymentFacade.makePayment(what);
			}
		}
	}
	
	public void SyncWithAccount(JNICallback on_finish) {
		Log.d(TAG, "PaymentFacade MoneyBankListener SyncWithAccount");
		if (!isFacadeInitialized) {
			if (on_finish != null) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("PARAM_0", false);
				bundle.putBundle("PARAM_1", new Bundle());
				on_finish.InvokeMe(bundle);
			}
		} else {
			// While a restore is pending, on_finish is dropped; the failure bundle above has the
			// same two keys as onRestored's answer.
			if (restoreCallback == null) { // нет активной синхронизации
				restoreCallback = on_finish;
				
				PaymentFacade.restorePurchases();
			}
		}		
	}
	
	public void ConsumeProduct(String what) {
		Log.d(TAG, "PaymentFacade MoneyBankListener ConsumeProduct " + what);
		// Consumption is skipped silently before init; TrackProduct below follows the same rule.
		if (!isFacadeInitialized) {
			return;
		} else {
		    PaymentFacade.consumePurchase(what);
		}
	}

	public void TrackProduct(String what){
		Log.d(TAG, "PaymentFacade MoneyBankListener TrackProduct");
		if (!isFacadeInitialized) {
            return;
        } else {
            PaymentFacade.trackPurchase(what);
        }
    }
	
	@Override
	public void onRefunded(Payment response) {
		Log.d(TAG, "PaymentFacade MoneyBankListener onRefunded");
	}

	@Override
	public void onPurchased(Payment response) {
		Log.d(TAG, "PaymentFacade MoneyBankListener onPurchased");
		if (!isFacadeInitialized) {
			return;
		} else {
			// A payment for any other sku is ignored, and the pending callback keeps waiting.
			if (purchaseCallback != null && purchaseId.equals(response.getSku())) {
				
				testActivity.SendPurchaseInfo(response.getgPlayIAPPurchaseData(), response.getgPlayIAPPurchaseDataSignature());
				
				Bundle bundle = new Bundle();
				bundle.putBoolean("PARAM_0", true);
				// PARAM_1 is a result code: RESULT_OK here, the billing response code in
				// onCanceled and 0 for the not-initialized failure.
				bundle.putInt("PARAM_1", PaymentFacade.RESULT_OK);
				bundle.putBundle("PARAM_2", PaymentFacade.getPurchaseBundle(response));
				purchaseCallback.InvokeMe(bundle);
				purchaseCallback = null;
				purchaseId = "";
			}
		}
	}

	@Override
	public void onPaymentFacadeInitFinished() {
		Log.d(TAG, "PaymentFacade MoneyBankListener onPaymentFacadeInitFinished");
		isFacadeInitialized = true;
		
		if (testActivity != null) {
			testActivity.setBillingSupported(true);
			
			if (loadCallback != null) {
				Bundle list_products = new Bundle();
				Bundle list_prices = new Bundle();
			
				ArrayList<ProductInfo> prods = PaymentFacade.getProducts();
				// count is kept apart from i so skipped products leave no gaps. With three
				// products where the second has a null price, the keys are "0" and "1" for the
				// first and third.
				int count = 0;
				for (int i = 0; i < prods.size(); ++i) {
					String prod_name = prods.get(i).getName();
					
					Payment purchase = PaymentFacade.getProductInfo(prod_name);				
					String price = purchase.getPrice();
					if (price == null || prod_name == null) {
						continue;
					}
					
					String num = Integer.toString(count);				
					list_products.putString(num, prod_name);
					list_prices.putString(num, price);
					
					count++;
				}
			
				
				Bundle bundle = new Bundle();
				bundle.putBoolean("PARAM_0", true);
				bundle.putBundle("PARAM_1", list_products);
				bundle.putBundle("PARAM_2", list_prices);
							
				loadCallback.InvokeMe(bundle);
				loadCallback = null;
			}
		}
	}

	@Override
	public void onPaymentFacadeInitFailed(int errorCode) {
		Log.d(TAG, "PaymentFacade MoneyBankListener onPaymentFacadeInitFailed");
		Log.e(TAG, "PaymentFacade init failed, error code:" + errorCode);
		
		if (testActivity != null) {
			testActivity.setBillingSupported(false);
			
			if (loadCallback != null) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("PARAM_0", false);
				
				Bundle list_products = new Bundle();
				bundle.putBundle("PARAM_1", list_products);
				
				Bundle list_prices = new Bundle();
				bundle.putBundle("PARAM_2", list_prices);
							
				loadCallback.InvokeMe(bundle);
				loadCallback = null;
			}
		}
	}

	@Override
	public void onConsume(Payment response) {
		Log.d(TAG, "PaymentFacade MoneyBankListener onConsume");
	}

	@Override
	public void onCanceled(Payment response, int billingResponseCode) {
		Log.d(TAG, "PaymentFacade MoneyBankListener onCanceled cancelType = " + billingResponseCode);
		Log.d(TAG, "PaymentFacade MoneyBankListener onCanceled purchaseId = " + purchaseId + " paymentResponse.getSku() = " + response.getSku());
		// Unlike onPurchased, this answers the pending purchase without comparing skus, and it is
		// not gated on init.
		if (purchaseCallback != null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("PARAM_0", false);
			bundle.putInt("PARAM_1", billingResponseCode);
			// With no sku there is nothing to build a purchase bundle from, so an empty bundle is
			// sent.
			if (response.getSku() == null) {
				bundle.putBundle("PARAM_2", new Bundle());
			} else {
				bundle.putBundle("PARAM_2", PaymentFacade.getPurchaseBundle(response));
			}
			purchaseCallback.InvokeMe(bundle);
			purchaseCallback = null;
			purchaseId = "";
		}		
	}

	@Override
	public void onRestored(ArrayList<Payment> responseArray) {		
		Log.d(TAG, "PaymentFacade MoneyBankListener onRestored");
		
		// PARAM_1 holds one purchase bundle per payment under keys "0", "1" and so on. An empty
		// list still reports success with an empty bundle.
		if (restoreCallback != null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("PARAM_0", true);
			
			Bundle cur_bundle = new Bundle();
			for (int i = 0; i < responseArray.size(); ++i) {
				Payment p = responseArray.get(i);
				
				cur_bundle.putBundle(Integer.toString(i), PaymentFacade.getPurchaseBundle(p));
			}
			
			bundle.putBundle("PARAM_1", cur_bundle);
			
			restoreCallback.InvokeMe(bundle);
			restoreCallback = null;
		}
	}
}
