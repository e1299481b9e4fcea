package com.welberex;

import android.app.Application;

import com.welberex.properties.WelberexProperties;

/**
 * The application's app-wide setup: the feature list and the settings file.
 */
public class GameApp extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		SupportedFeaturesHelper.Init(this);
		WelberexProperties.loadProperties(this);
	}
}
