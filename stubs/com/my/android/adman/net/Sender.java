/*
 * Stand-in for the ad library's statistics sender (an ad library, not served): it logs the counter
 * it would send under "Adman".
 */
package com.my.android.adman.net;

import android.content.Context;
import android.util.Log;

public class Sender {
	public static void addRBCounter(int counterId, Context context) {
		Log.d("Adman", "addRBCounter " + counterId);
	}
}
