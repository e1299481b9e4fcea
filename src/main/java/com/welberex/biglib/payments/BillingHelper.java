/*
 * Base class for a billing back end. Subclasses supply the store-specific steps: payment info,
 * payment, restore, consume, tracking and teardown. This class keeps the shared state (product
 * list, listener, activity and package name) and turns product ids into ProductInfo before
 * delegating to those steps. Products are matched by name in findProduct and by sku in
 * findProductBySku. Both loops read the list directly, so setProducts must run before any lookup.
 * destroy clears the state and then hands off to internalDestroy.
 */
package com.welberex.biglib.payments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public abstract class BillingHelper {
	
	protected abstract Payment getPaymentInfo(ProductInfo product);

	/**
	 * The id is looked up by name, and an unknown id reaches getPaymentInfo as null.
	 */
	protected Payment getProductInfo(String productId) {
		return getPaymentInfo(findProduct(productId));		
	}
	
	protected abstract void makePayment(ProductInfo product);
	
	/**
	 * Copies sku and name only when product is non-null, but sets the billing field from
	 * originalPackage in every case.
	 */
	protected static Payment createPaymentResponse(ProductInfo product, String originalPackage) {
		Payment result = new Payment();		
		if (product != null)
		{
			result.setSku(product.getSku());
			result.setProductName(product.getName());
		}
		
		result.setBilling(originalPackage);
		
		return result;
	}
	
	protected void makePayment(String productId) {
		ProductInfo product = findProduct(productId);
		makePayment(product);		
	}

	private ArrayList<ProductInfo> mProducts;
	protected ArrayList<ProductInfo> getProducts() {
		return mProducts;
	}
	protected void setProducts(ArrayList<ProductInfo> value) {
		mProducts = value;
	}
	
	private PaymentListener mListener;
	protected PaymentListener getListener() {
		return mListener;
	}
	protected void setListener(PaymentListener value) {
		mListener = value;
	}
	
	/**
	 * Linear search by name that returns the first match or null, so duplicate names resolve to
	 * the earliest entry.
	 */
	protected ProductInfo findProduct(String id) {
		ProductInfo result = null;
		for (ProductInfo product : mProducts) {
			if (product.getName().equals(id)) {
				result = product;
				break;
			}
		}
		return result;
	}
	
	private Activity mActivity;
	protected Activity getActivity() {
		return mActivity;
	}
	/**
	 * Also derives mPackage from the activity, or resets it when the activity is cleared, so a
	 * later setPackage call overrides this value.
	 */
	protected void setActivity(Activity value) {
		mActivity = value;
		if (mActivity != null)
		{
			mPackage = mActivity.getPackageName();
		}
		else
		{
			mPackage ="";
		}
	}

	protected abstract void restorePurchases();

	protected abstract void consumePurchase(ProductInfo product);

	protected abstract void trackPurchase(ProductInfo product);

	/**
	 * Shared state is cleared before internalDestroy runs, so subclasses must rely on the activity
	 * argument rather than getActivity().
	 */
	protected void destroy(Activity activity) {
		setActivity(null);
		setListener(null);
		setProducts(null);
		
		internalDestroy(activity);
	}
	
	protected abstract void internalDestroy(Activity activity);
	
	private String mPackage;
	public String getPackage() {
		return mPackage;
	}
	
	public void consumePurchase(String productId) {
		ProductInfo product = findProduct(productId);
		
		consumePurchase(product);
	}
	
	/**
	 * Only allowed while validation is off; otherwise it throws IllegalStateException before any
	 * lookup happens.
	 */
	public void trackPurchase(String productId) {
		if (getEnableValidator())
			throw new IllegalStateException("trackPurchase() can be used only when validator disabled");
		
		ProductInfo product = findProduct(productId);
		trackPurchase(product);
	}
	
	public void setPackage(String value) {
		mPackage = value;
	}
	
	/**
	 * Matches on sku rather than name; a miss is logged under the "Purchase" tag and returns null.
	 */
	public ProductInfo findProductBySku(String sku) {
		for (ProductInfo product : getProducts()) {
			if (product.getSku().equals(sku))
				return product;
		}
		Log.e("Purchase", "findProductBySku null " + sku);
		return null;
	}
	
	public abstract void enableDebugLogging();
	
	public abstract void disableDebugLogging();
	
	/**
	 * Validation defaults to on; PaymentFacade pushes its own flag here right after creating a
	 * helper.
	 */
	private boolean enableValidator = true;
	
	public void setEnableValidator(boolean enable) {
		this.enableValidator = enable;
	}
	
	public boolean getEnableValidator() {
		return this.enableValidator;
	}
	
	/**
	 * The default result is an empty Bundle, which subclasses can override.
	 */
	public Bundle getPurchaseBundle(Payment payment) {
		return new Bundle();
	}
}
