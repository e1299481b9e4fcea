package com.welberex.Billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welberex.SupportedFeaturesHelper;
import com.welberex.Test;
import com.welberex.statistics.FlurryReportAPI;

/**
 * The ResponseHandler class handles the results of the purchase and
 * restore transactions. This class informs its PurchaseObserver object of
 * the results.
 */
public class ResponseHandler {
	private static final String TAG = "ResponseHandler";
	/**
	 * Static and shared. register replaces both the earlier observer and the earlier activity.
	 */
	private static PurchaseObserver sPurchaseObserver;
	private static Test sm_activity;
	
	/**
	 * Registers the active PurchaseObserver so it can receive in-app
	 * billing event notifications.
	 */
	public static synchronized void register(PurchaseObserver observer, Test testActivity) {
		sPurchaseObserver = observer;
		sm_activity = testActivity;
	}

	/**
	 * Unregisters the active PurchaseObserver.
	 */
	public static synchronized void unregister(PurchaseObserver observer) {
		// Clears whichever observer is registered, not only the one passed in. sm_activity is
		// kept.
		sPurchaseObserver = null;
	}

	/**
	 * Forwards the billing support check result to the PurchaseObserver.
	 * @param supported true if in-app billing is supported.
	 */
	public static void checkBillingSupportedResponse(boolean supported, String param) {
		// The field is read once into a local, so an unregister between the null check and the
		// call cannot cause a null dereference.
		PurchaseObserver po = sPurchaseObserver;
		if ( po != null) {
			po.onBillingSupported(supported, param);
		}
	}
	
	public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
		PurchaseObserver po = sPurchaseObserver;
		if ( po != null){
			po.startBuyPageActivity(pendingIntent, intent);
		}
	}
	
	/**
	 * Receives the state change of a single transaction; nothing is done here.
	 * @param context the context
	 * @param purchaseState the state of the purchase request
	 * @param productId the id of the product being purchased
	 * @param orderId an identifier for the order
	 * @param purchaseTime the time the product was purchased
	 * @param developerPayload the developer provided "payload" associated with
	 *            the order.
	 */
	public static void purchaseResponse(Context context,
			final Consts.PurchaseState purchaseState, final String productId,
			final String orderId, final long purchaseTime,
			final String developerPayload) 
	{		
	}

	/*
	 * Handles the response code of a purchase request: reports it, notifies
	 * native code on error and forwards it to the PurchaseObserver.
	 */
	public static void responseCodeReceived(Context context,
			BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		
		String value = responseCode.toString();
        // Reporting is skipped only when the "disable_engine_flurry_report" feature is listed.
        if (!SupportedFeaturesHelper.isFlurryReportFromEngineDisabled()) {
        FlurryReportAPI.ReportEvent("IAP_AndroidEngine", "RequestPurchaseResponse", value);
        }
		// Native code hears of any non-OK code before the observer is told.
		if(responseCode != Consts.ResponseCode.RESULT_OK)
		{
			nativeOnProductError("Purchase error: " + responseCode.toString());
		}
		
		PurchaseObserver po = sPurchaseObserver;
		if ( po != null) {
			po.onRequestPurchaseResponse(request, responseCode);
		}
	}

	/**
	 * While true, restore errors still reach Flurry with a suffix, but native code is not told
	 * about them.
	 */
	public static boolean mRestoreSilently = false; 
	/*
	 * Handles the response code of a restore transactions request: reports it,
	 * notifies native code on error unless restoring silently and forwards it
	 * to the PurchaseObserver.
	 */
	public static void responseCodeReceived(Context context,
			BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
		
		String value = responseCode.toString();
		
		if (mRestoreSilently)
			value += " with silently flag";
		
        if (!SupportedFeaturesHelper.isFlurryReportFromEngineDisabled()) {
        FlurryReportAPI.ReportEvent("IAP_AndroidEngine", "RestoreTransactionsResponse", value);
        }
		if(responseCode != Consts.ResponseCode.RESULT_OK)
		{
			if (!mRestoreSilently){
				nativeOnProductError("Error");
				// After the error, native code also gets a restore call with an empty product and
				// state 0.
				nativeOnProductRestored("", 0);
			}
		}
		
		PurchaseObserver po = sPurchaseObserver;
		if ( po != null) {
			po.onRestoreTransactionsResponse(request, responseCode);
		}
	}
	
	/**
	 * These need the native library that implements them to be loaded. Otherwise the calls throw
	 * UnsatisfiedLinkError.
	 */
	public static native void nativeOnProductPurchased(String product, int state, String field);
	public static native void nativeOnProductRestored(String product, int state);
	public static native void nativeOnProductError(String message);
	
	/**
	 * register must have run first, or sm_activity is null.
	 */
	public static void SendPurchaseInfo(String Data, String Signature){
		sm_activity.SendPurchaseInfo(Data, Signature);
	}
}
