/*
 * Stand-in for the MRGS SDK's billing delegate (not served). The game keeps MRGS switched off.
 */
package ru.mail.mrgservice;

import java.util.ArrayList;

public interface MRGSBillingDelegate {
	void loadProductsDidFinished(MRGSBilling billing, ArrayList<MRGSPurchaseItem> items);

	void purchaseComplete(MRGSBilling billing, MRGSPurchaseItem item, String answer);

	void purchaseFail(MRGSBilling billing, MRGSPurchaseItem item, String error);
}
