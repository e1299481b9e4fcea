/*
 * Stand-in for the Market billing service (a billing service, not rebuilt). It supports billing
 * and answers unpaid: purchase and restore requests get RESULT_USER_CANCELED (1) unless a test's
 * own call to answerRequestsWith sets another code. An accepted purchase (0) comes with a buy page.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MarketBillingStandIn extends IMarketBillingService.Stub {
	private final Context mContext;
	private int mRequestAnswer = 1;

	public MarketBillingStandIn(Context context) {
		mContext = context;
	}

	public void answerRequestsWith(int responseCode) {
		mRequestAnswer = responseCode;
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		Bundle response = new Bundle();
		String method = request.getString("BILLING_REQUEST");
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			response.putInt("RESPONSE_CODE", 0);
			return response;
		}
		response.putInt("RESPONSE_CODE", mRequestAnswer);
		if ("REQUEST_PURCHASE".equals(method) && mRequestAnswer == 0) {
			Intent buyPage = new Intent("com.android.vending.billing.PURCHASE")
					.putExtra("ITEM_ID", request.getString("ITEM_ID"));
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(mContext, 0, buyPage, 0));
		}
		return response;
	}
}
