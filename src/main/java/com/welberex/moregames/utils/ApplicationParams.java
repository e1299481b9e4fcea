/*
 * Reads the more-games screens' Flurry key and social group addresses from the shared properties;
 * each getter gives null when its key is absent or nothing was loaded.
 */
package com.welberex.moregames.utils;

import com.welberex.properties.WelberexProperties;

/**
 * The more-games screens' settings, from the app's settings file.
 */
public class ApplicationParams {
	public static String getFlurryKey() {
		return WelberexProperties.getProperty("moregames_flurry_key");
	}

	public static String getFacebookGroup() {
		return WelberexProperties.getProperty("moregames_facebook_group");
	}

	public static String getTwitterGroup() {
		return WelberexProperties.getProperty("moregames_twitter_group");
	}
}
