/*
 * Gives the raw 16-byte MD5 of a string's UTF-8 bytes, and Base64 text with no line breaks.
 */
package com.welberex.statistics;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The hashing of PHP's md5($text, true) and base64_encode, which the statistics server checks.
 */
public class TextUtils {
	public static byte[] getPHPBinaryMD5(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these catches only turn checked
			// exceptions into an unchecked one.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getPHPBase64String(byte[] data) {
		// NO_WRAP drops the line breaks Android's default Base64 adds, giving one unbroken line.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
