/*
 * Builds the billing configuration from a raw JSON resource. Read and parse failures become
 * IllegalStateException, so the caller gets either a configuration or an unchecked error.
 */
package com.welberex.biglib.payments;

import android.content.Context;

import com.welberex.biglib.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserHelper {
	/**
	 * Reads res/raw/billing_conf, a JSON object with "billingType" (PaymentFacade.BILLING_PLAY
	 * for Google Play) and the store's "publicKey".
	 */
	public static BillingConf parseConfig(Context context) {
		try {
			InputStream in = context.getResources().openRawResource(R.raw.billing_conf);
			try {
				// The \A delimiter makes next() return the whole stream as one token.
				JSONObject config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
				String type = config.getString("billingType");
				// Any other billingType leaves the type null; a missing key throws JSONException.
				return new BillingConf(PaymentFacade.BILLING_PLAY.equals(type) ? Billing.BillingType.GOOGLE_PLAY : null,
						config.getString("publicKey"));
			} finally {
				// Closes the stream on success and on failure.
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("billing_conf cannot be read", e);
		} catch (JSONException e) {
			throw new IllegalStateException("billing_conf is not valid", e);
		}
	}
}
