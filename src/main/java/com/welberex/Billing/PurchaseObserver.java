/*
 * Callbacks through which billing results reach the app: whether billing is supported, the buy
 * page to start, and the codes of purchase and restore requests.
 */
package com.welberex.Billing;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * Receives what ResponseHandler hands on of the billing service's answers.
 */
public abstract class PurchaseObserver {
	public abstract void onBillingSupported(boolean supported, String param);

	public abstract void startBuyPageActivity(PendingIntent pendingIntent, Intent intent);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);
}
