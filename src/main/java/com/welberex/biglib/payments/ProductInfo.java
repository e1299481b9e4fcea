package com.welberex.biglib.payments;

/**
 * A product the game sells: its name in the game, its sku in the store, and whether it is paid.
 */
public class ProductInfo {
	private String mName;
	private String mSku;
	private boolean mPaid;

	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}

	public String getSku() {
		return mSku;
	}

	public void setSku(String value) {
		mSku = value;
	}

	public boolean isPaid() {
		return mPaid;
	}

	public void setPaid(boolean value) {
		mPaid = value;
	}
}
