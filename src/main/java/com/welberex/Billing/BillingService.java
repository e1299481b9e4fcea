/*
 * Queues billing requests until the Market billing service is bound, then sends each as a Bundle
 * and reports one response code per request. runRequest sends at once while a binder is held;
 * otherwise it queues the request, and only the first queued request starts a bind.
 * onServiceConnected stores the binder and drains the queue in order. A failed bind drains it at
 * once with no binder. setContext must come before any request, because both the bind and every
 * request bundle read mContext.
 */
package com.welberex.Billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.LinkedList;

/**
 * Sends requests to the Market billing service, binding it first, and hands each answer to
 * ResponseHandler. When the service cannot be bound, or binds to nothing, every request is
 * answered RESULT_SERVICE_UNAVAILABLE.
 */
public class BillingService implements ServiceConnection {
	private static final String TAG = "BillingService";
	private static final String SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	private static final String MARKET_PACKAGE = "com.android.vending";
	private static final int API_VERSION = 1;

	private Context mContext = null;
	private IMarketBillingService mService = null;
	/**
	 * Requests waiting for the binder; runPendingRequests runs them first-in first-out.
	 */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

	/**
	 * Base of each request: a subclass gives the method name and reacts to the answer, and run
	 * sends it over whatever binder is current.
	 */
	abstract class BillingRequest {
		private final String mMethod;

		BillingRequest(String method) {
			mMethod = method;
		}

		/**
		 * Keys every request carries; subclasses add theirs on top, as RequestPurchase does with
		 * ITEM_ID.
		 */
		Bundle makeRequestBundle() {
			Bundle request = new Bundle();
			request.putString("BILLING_REQUEST", mMethod);
			request.putInt("API_VERSION", API_VERSION);
			request.putString("PACKAGE_NAME", mContext.getPackageName());
			return request;
		}

		void run() {
			// Stays RESULT_SERVICE_UNAVAILABLE both without a binder and when the remote call
			// throws, since the catch leaves it unchanged.
			Consts.ResponseCode code = Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE;
			if (mService != null) {
				try {
					Bundle response = mService.sendBillingRequest(makeRequestBundle());
					// The service's number is read as an ordinal; Consts.ResponseCode.valueOf
					// gives RESULT_ERROR for anything outside 0..6, e.g. 9.
					code = Consts.ResponseCode.valueOf(response.getInt("RESPONSE_CODE"));
					responseReceived(response);
				} catch (RemoteException e) {
					Log.e(TAG, mMethod + " failed: " + e);
				}
			}
			// Reached on every path, so each request reports exactly one code, after
			// responseReceived when there was an answer.
			responseCodeReceived(code);
		}

		/**
		 * Hook for subclasses that read more than the code; by default the bundle is ignored.
		 */
		void responseReceived(Bundle response) {
		}

		abstract void responseCodeReceived(Consts.ResponseCode code);
	}

	class CheckBillingSupported extends BillingRequest {
		CheckBillingSupported() {
			super("CHECK_BILLING_SUPPORTED");
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode code) {
			// Only RESULT_OK counts as supported; any other code, including no service, reports
			// false.
			ResponseHandler.checkBillingSupportedResponse(code == Consts.ResponseCode.RESULT_OK, null);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;

		RequestPurchase(String productId) {
			super("REQUEST_PURCHASE");
			mProductId = productId;
		}

		@Override
		Bundle makeRequestBundle() {
			Bundle request = super.makeRequestBundle();
			request.putString("ITEM_ID", mProductId);
			return request;
		}

		@Override
		void responseReceived(Bundle response) {
			// Without PURCHASE_INTENT nothing is handed on; the code is still reported by run.
			PendingIntent buyPage = response.getParcelable("PURCHASE_INTENT");
			if (buyPage != null)
				ResponseHandler.buyPageIntentResponse(buyPage, new Intent());
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode code) {
			// The request itself goes along with the code, so its mProductId stays readable.
			ResponseHandler.responseCodeReceived(mContext, this, code);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		RestoreTransactions() {
			super("RESTORE_TRANSACTIONS");
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode code) {
			ResponseHandler.responseCodeReceived(mContext, this, code);
		}
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void checkBillingSupported() {
		runRequest(new CheckBillingSupported());
	}

	public void requestPurchase(String productId) {
		runRequest(new RequestPurchase(productId));
	}

	public void restoreTransactions() {
		runRequest(new RestoreTransactions());
	}

	/**
	 * Only the request that makes the queue size 1 starts a bind; later ones wait for
	 * onServiceConnected.
	 */
	private void runRequest(BillingRequest request) {
		if (mService != null) {
			request.run();
			return;
		}
		mPendingRequests.add(request);
		if (mPendingRequests.size() == 1) {
			Intent intent = new Intent(SERVICE_ACTION).setPackage(MARKET_PACKAGE);
			// When bindService returns false nothing will connect, so the queue is drained now
			// with mService null.
			if (!mContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
				Log.w(TAG, "No Market billing service");
				runPendingRequests();
			}
		}
	}

	/**
	 * Each request is removed before it runs.
	 */
	private void runPendingRequests() {
		while (!mPendingRequests.isEmpty())
			mPendingRequests.removeFirst().run();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		// The binder is stored before draining so queued requests send through it.
		runPendingRequests();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clearing the binder sends later requests back through runRequest's queue-and-bind path.
		mService = null;
	}
}
