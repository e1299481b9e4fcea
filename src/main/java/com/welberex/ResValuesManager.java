/*
 * Reads app constants from resources looked up by name at runtime through getIdentifier, where an
 * id of 0 means the resource is absent. Most getters then return null. getUrls builds download
 * URLs from a prefix string, the resolution and textures names from PackFilesManager, and a urls
 * array or an obb name, and caches the result in a static field.
 */
package com.welberex;

import android.content.Context;
import android.util.Log;

/*
 * Contains functionality which provides access to some constants defined in resources
 */
public class ResValuesManager {
	
	public static String getAppName(Context context)
	{
		int resID = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
		if (resID == 0)
			return null;
		else 
			return context.getResources().getString(resID);
	}	
	
	public static int[] getResolutions(Context context)
	{
		int resID = context.getResources().getIdentifier("resolutions", "array", context.getPackageName());
		if (resID == 0)
			return null;
		
		return context.getResources().getIntArray(resID);
	}
	
	/**
	 * Once built, this array is returned by every later getUrls call, whatever context or
	 * filesManager is passed.
	 */
	private static String[] mUrls = null;	
	private static final String URLS_RESOURCE = "urls";
	private static final String URLS_RESOURCE_PREFIX = "urlsPrefix";
	
	public static String[] getUrls(Context context, PackFilesManager filesManager)
	{
		if (mUrls != null)
			return mUrls;
		
		int resID = context.getResources().getIdentifier(URLS_RESOURCE, "array", context.getPackageName());
		int resPrefixID = context.getResources().getIdentifier(URLS_RESOURCE_PREFIX, "string", context.getPackageName());
		
		// With prefix "P", resolution "R" and textures "T", this gives "P/R/T/".
		String prefix = context.getResources().getString(resPrefixID) + "/" + filesManager.GetDataResolution() + "/"
				+ filesManager.GetTexturesName() + "/";
		
		
		// When the obb_packs feature is listed, the urls array is ignored and a single URL, prefix
		// plus "main.obb", is produced.
		if (SupportedFeaturesHelper.isOBBPacksSupported()) {
			mUrls = new String[1];
			mUrls[0] = prefix + "main" + ".obb";
			
		} else {
		
			mUrls = new String[context.getResources().getStringArray(resID).length];		
			String[] paths = context.getResources().getStringArray(resID);  
	
			for (int i = 0; i < paths.length; ++i)
			{
				// This entry (matched in any case) sits directly under the base prefix and skips
				// the resolution and texture folders. For example, "P/dataAudio.afgpack" versus
				// "P/R/T/other.pack".
				if (paths[i].equalsIgnoreCase("dataAudio.afgpack")) {
					mUrls[i] = context.getResources().getString(resPrefixID) + "/" + paths[i];
					Log.d("URLS", mUrls[i]); 
				}
				else {
					mUrls[i] = prefix + paths[i];
					Log.d("URLS", mUrls[i]);
				}
			}			
		}
			
		return mUrls;
	}
	
	public static int[] getResourcesSize(Context context)
	{
		int resID = context.getResources().getIdentifier("resourcesSize", "array", context.getPackageName());
		if (resID == 0)
			return null;
		
		return context.getResources().getIntArray(resID);
	}
	
	public static String[] getUrlsResolutions(Context context)
	{
		int resID = context.getResources().getIdentifier("urlsResolutions", "array", context.getPackageName());
		if (resID == 0)
			return null;

		return context.getResources().getStringArray(resID);
	}
	
	/**
	 * There is no id-0 check here, so valueId must name an existing string resource. A null or
	 * empty value comes back as "".
	 */
	public static String getStringValue(Context context, String valueId) {
		int resID = context.getResources().getIdentifier(valueId, "string", context.getPackageName());
		String path = context.getResources().getString(resID);
		if (path == null || path.length() == 0) {
			path = "";
		}
		return path;
	}
	
	/**
	 * These four wrappers each read one fixed string resource through getStringValue, so each of
	 * those resources must be defined.
	 */
	public static String getRemoteUpdatableResourcesFolder(Context context) {
		return getStringValue(context, "updatableResourcesPathPrefix");
	}
	
	public static String getWelberexServicesPath(Context context) {
		return getStringValue(context, "welberexServicesHttp");
	}
	
	public static String getWelberexServicesProtocolVersion(Context context) {
		return getStringValue(context, "welberexServicesProtocolVersion");
	}
	
	public static String useLocalDownloadableResources(Context context) {
		return getStringValue(context, "useLocalDownloadableResources");
	}

}
