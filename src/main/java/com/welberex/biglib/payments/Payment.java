package com.welberex.biglib.payments;

import java.io.Serializable;

/**
 * One product's payment as the store describes it: what it is, its price and, once bought, the
 * store's purchase data and signature.
 */
public class Payment implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mSku;
	private String mProductName;
	private String mBilling;
	private String mPrice;
	private String mPriceCurrencyCode;
	private float mPriceAmount;
	private String mPurchaseData;
	private String mPurchaseDataSignature;

	public String getSku() {
		return mSku;
	}

	public void setSku(String value) {
		mSku = value;
	}

	public String getProductName() {
		return mProductName;
	}

	public void setProductName(String value) {
		mProductName = value;
	}

	public String getBilling() {
		return mBilling;
	}

	public void setBilling(String value) {
		mBilling = value;
	}

	/** The price as the store shows it, null while the store has not given one. */
	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String value) {
		mPrice = value;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}

	public void setPriceCurrencyCode(String value) {
		mPriceCurrencyCode = value;
	}

	public float getPriceAmount() {
		return mPriceAmount;
	}

	public void setPriceAmount(float value) {
		mPriceAmount = value;
	}

	public String getgPlayIAPPurchaseData() {
		return mPurchaseData;
	}

	public void setgPlayIAPPurchaseData(String value) {
		mPurchaseData = value;
	}

	public String getgPlayIAPPurchaseDataSignature() {
		return mPurchaseDataSignature;
	}

	public void setgPlayIAPPurchaseDataSignature(String value) {
		mPurchaseDataSignature = value;
	}
}
