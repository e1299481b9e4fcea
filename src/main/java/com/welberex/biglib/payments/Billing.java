/*
 * Names the billing stores the payment code can use.
 */
package com.welberex.biglib.payments;

public class Billing {
	public enum BillingType {
		GOOGLE_PLAY
	}
}
