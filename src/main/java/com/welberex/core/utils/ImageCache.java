package com.welberex.core.utils;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Pictures kept in memory by their URL; while the cache is off it gives none.
 */
public class ImageCache {
	private static final HashMap<String, Bitmap> sImages = new HashMap<String, Bitmap>();
	private static boolean sEnabled = true;

	public static void setCacheEnabled(boolean enabled) {
		sEnabled = enabled;
	}

	public static Bitmap get(String url) {
		return sEnabled ? sImages.get(url) : null;
	}
}
