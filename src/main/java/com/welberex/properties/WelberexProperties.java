/*
 * Holds one process-wide Properties table, filled from a properties file in the app's assets or
 * from any given file, and read by key through getProperty. Loading again adds to the table: keys
 * that repeat are overwritten and the others are kept. A file that cannot be opened or read is
 * logged, not thrown, and its keys are then missing.
 */
package com.welberex.properties;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of the Welberex services, from the properties file that ships in the app's assets
 * or from another file.
 */
public class WelberexProperties {
	private static final String TAG = "WelberexProperties";
	private static final String FILE_NAME = "welberex.properties";
	private static final Properties sProperties = new Properties();

	public static void loadProperties(Context context) {
		try {
			load(context.getAssets().open(FILE_NAME));
		} catch (IOException e) {
			Log.e(TAG, "No " + FILE_NAME + ": " + e);
		}
	}

	public static void loadPropertiesFromFile(File file) {
		try {
			load(new FileInputStream(file));
		} catch (IOException e) {
			Log.e(TAG, "No " + file + ": " + e);
		}
	}

	private static void load(InputStream in) throws IOException {
		try {
			// The finally closes the stream even when load fails, while the IOException still
			// reaches the caller's catch and its log line.
			sProperties.load(in);
		} finally {
			in.close();
		}
	}

	public static String getProperty(String key) {
		return sProperties.getProperty(key);
	}
}
