/*
 * Callbacks a billing helper uses to report init, purchases, cancels with a code, refunds,
 * consumes and restored purchases.
 */
package com.welberex.biglib.payments;

import java.util.ArrayList;

public interface PaymentListener {
	void onPaymentFacadeInitFinished();

	void onPaymentFacadeInitFailed(int errorCode);

	void onPurchased(Payment response);

	void onCanceled(Payment response, int billingResponseCode);

	void onRefunded(Payment response);

	void onConsume(Payment response);

	void onRestored(ArrayList<Payment> responseArray);
}
