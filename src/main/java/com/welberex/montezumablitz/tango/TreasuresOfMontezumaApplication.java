/*
 * Starts app-wide services when the process starts. After the GameApp setup it initializes Fiksu
 * tracking, starts the Tango SDK session for native use with this package's main activity, and
 * logs device identifiers. Each step catches its own exceptions, so a failing SDK leads to a log
 * line or to nothing, and startup goes on.
 */
package com.welberex.montezumablitz.tango;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welberex.GameApp;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.tango.sdk.SessionFactory;

public class TreasuresOfMontezumaApplication extends GameApp {

	static {
		// Loaded when the class is initialized, so before onCreate calls into the Tango session.
		System.loadLibrary("tango_sdk");
	}

	private static final boolean EnableTango = true;

	@Override
	public void onCreate()
	{
		super.onCreate();
	
		try {
			initializeFiksu();
		}
		catch (Exception e)
		{
			
		}

		if (EnableTango)
		{
			// Stays false if initForNative throws, so an exception is logged the same way as a
			// false result.
			boolean isTangoInitialized = false;
			try {			
				isTangoInitialized = SessionFactory.getSession().initForNative(
						this,
						TreasuresOfMontezumaActivity.class,
						"MontezumaBlitz",
						"montezumablitz");
			}
			catch (Exception e)
			{
				
			}
			
			if(!isTangoInitialized){
				Log.e("Tango", "Session.initForNative() failed");
			} else {
				Log.v("Tango", "Tango SDK initialized");
			}
		}		
	
		printDeviceInfo();
	}

	private void initializeFiksu(){
		FiksuTrackingManager.initialize(this);
	}

	
	private void printDeviceInfo(){
		try {
	        final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	        // Prefixing "" turns a null id into the text "null" instead of failing the
	        // concatenation.
	        final String tmDevice = "" + tm.getDeviceId();
	        final String androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);	
	        Log.v("DEVICE", "Device id " + tmDevice + " androidId " + androidId);

		}
		catch(Exception e){
		}
	}
}
