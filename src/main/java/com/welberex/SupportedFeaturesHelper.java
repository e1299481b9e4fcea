/*
 * Holds feature flags read once from the "supported_features" string-array resource; each query
 * method tests whether its fixed name appears in that list, ignoring case. Init must run before
 * any query. Before Init, or when the resource does not exist, every query returns false.
 */
package com.welberex;

import android.content.Context;

public class SupportedFeaturesHelper {
	
	/**
	 * If the resource is missing, the stored list stays as it was, null at first.
	 */
	public static void Init(Context appContext) {
		int resId = appContext.getResources().getIdentifier("supported_features", "array", appContext.getPackageName());
		if (resId != 0)
			mSupportedFeatures = appContext.getResources().getStringArray(resId);
	}
	
	private static String[] mSupportedFeatures = null;
	
	/**
	 * Returns the stored array itself, or null when Init has not found the resource.
	 */
	static String[] getSupportedFeatures() {
		return mSupportedFeatures;
	}
	
	public static boolean isApkExpansionsSupported() {
		return IsFeaturesSupported("apk_expansion_packs");
	}
	
	public static boolean isOBBPacksSupported() {
		return IsFeaturesSupported("obb_packs");		
	}
	
	public static boolean isAutorotateSupported() {
		return IsFeaturesSupported("support_autorotate");
	}
	
	public static boolean isResourcesUpdatable() {
		return IsFeaturesSupported("updatable_resources");
	}
	
	public static boolean isWelberexVersion() {
		return IsFeaturesSupported("welberex_version");
	}
	
    public static boolean isAmazonVersion() {
        return IsFeaturesSupported("amazon_version");
    }
	
	public static boolean isStrictModeEnabled() {
		return IsFeaturesSupported("enable_strict_mode");
	}
	
	public static boolean isFacebookEnabled (){
		return IsFeaturesSupported("enable_facebook");
	}
	
	public static boolean AreGooglePlayServicesEnabled (){
		return IsFeaturesSupported("enable_google_play_services");
	}
	
	public static boolean isChartBoostEnabled() {
		return IsFeaturesSupported("enable_chartboost");
	}
	
	public static boolean isKontagentEnabled() {
		return IsFeaturesSupported("enable_kontagent");
	}
	
	public static boolean isWelberexStatisticsEnabled() {
		return IsFeaturesSupported("enable_welberex_statistics");
	}
		
	public static boolean isWelberexPropertiesEnabled() {
		return IsFeaturesSupported("enable_welberex_properties");
	}
		
	public static boolean isGettingReferrerEnabled () {
		return IsFeaturesSupported("enable_getting_referrer");
	}	
		
	public static boolean isCustomMoreGamesURL() {
		return IsFeaturesSupported("more_games_custom_url");
	}
	
	public static boolean isOpenFeintEnabled() {
		return IsFeaturesSupported("enable_openfeint");
	}

	public static boolean isPushWooshSupported()
	{
		return IsFeaturesSupported("enable_pushwoosh");
	}

	public static boolean isAppsFlyerSupported()
	{
		// The lookup key is this exact text, so the resource entry must be spelled the same, case
		// aside.
		return IsFeaturesSupported("enable_apps_flayer");
	}	
		
	public static boolean isTapJoySupported()
	{
		return IsFeaturesSupported("enable_tap_joy");
	}
		
	public static boolean isLeadBoltSupported()
	{
		return IsFeaturesSupported("enable_leadbolt");
	}
	
	public static boolean IsAdjustSupported()
	{
		return IsFeaturesSupported("enable_adjust");
	}
	
	/**
	 * Here the sense is reversed: listing the entry turns engine-side reporting off, and leaving
	 * it out keeps reporting on.
	 */
	public static boolean isFlurryReportFromEngineDisabled() {
		return IsFeaturesSupported("disable_engine_flurry_report");
	}

	
	/**
	 * Linear scan with equalsIgnoreCase, so an entry "OBB_Packs" matches "obb_packs". A null list
	 * answers false for every feature.
	 */
	private static boolean IsFeaturesSupported(String feature)
	{
		if (mSupportedFeatures != null)
		{
			for (int i = 0; i < mSupportedFeatures.length; i++)
			{
				if (mSupportedFeatures[i].equalsIgnoreCase(feature))
				{
					return true;
				}
			}
		}
		
		return false;
	}
}
