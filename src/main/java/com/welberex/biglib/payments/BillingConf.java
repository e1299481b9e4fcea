/*
 * The type and key are fixed at construction, while the product list can be swapped.
 */
package com.welberex.biglib.payments;

import java.util.ArrayList;

/**
 * The billing configuration: which store, its public key, and the products on sale.
 */
public class BillingConf {
	private final Billing.BillingType mBillingType;
	private final String mPublicKey;
	/**
	 * Starts empty, not null; getProducts returns this same list and setProducts replaces it.
	 */
	private ArrayList<ProductInfo> mProducts = new ArrayList<ProductInfo>();

	public BillingConf(Billing.BillingType billingType, String publicKey) {
		mBillingType = billingType;
		mPublicKey = publicKey;
	}

	public Billing.BillingType getBillingType() {
		return mBillingType;
	}

	public String getPublicKey() {
		return mPublicKey;
	}

	public ArrayList<ProductInfo> getProducts() {
		return mProducts;
	}

	public void setProducts(ArrayList<ProductInfo> value) {
		mProducts = value;
	}
}
