/*
 * Adapts the shared game activity base class Test to this build of the game. It loads the native
 * libraries, returns the keys, paths and settings that the base class asks for through overridden
 * getters, and sets the order of the startup logos. Most values come from ResValuesManager, app
 * metadata or string resources. The Flurry user id exists only after SetStatisticsDetails has
 * stored the details, and that method then starts the statistics session on the UI thread. The
 * MRGS billing and server data callbacks have empty bodies, and the Score Loop secret and Tapica
 * URL are null.
 */
package com.welberex.montezumablitz.tango;

import android.os.Bundle;

import com.welberex.ResValuesManager;
import com.welberex.Test;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import ru.mail.mrgservice.MRGSBilling;
import ru.mail.mrgservice.MRGSBillingDelegate;
import ru.mail.mrgservice.MRGSMap;
import ru.mail.mrgservice.MRGSPurchaseItem;
import ru.mail.mrgservice.MRGSServerData;

public class TreasuresOfMontezumaActivity extends Test implements MRGSBillingDelegate, MRGSServerData.MRGSServerDataDelegate
{
	static {
		// Runs once, when the class is first initialized; the C++ runtime is loaded first and the
		// game library last.
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("amagic");
		System.loadLibrary("openal");
		System.loadLibrary("webp");
		System.loadLibrary("iTreasuresOfMontezuma3");
	}
	
	private String m_details = null;
	
	private static final boolean EnableMRGS = false;
	
	@Override
	protected String getFlurryAPIKey()
	{
		return ResValuesManager.getStringValue(this, "flurryAPIKey");
	}
	
	@Override
	protected String getFlurryUserId()
	{
		// Null until SetStatisticsDetails runs; afterwards the unique id and the details joined by
		// "; ", so id "abc" and details "xyz" give "abc; xyz".
		return (m_details == null) ? null : GetUniqueId()+"; "+m_details;
	}
	
	@Override
	protected String getBillingTypeString()
	{
		return getString(R.string.billingType);
	}
	
	@Override
	public boolean IsSupportedGles2()
	{
		return true;
	}
	
	protected int mResLogoTango = 0;
	
	@Override
	protected void localizePictures()
	{
		super.localizePictures();
		
		// Set after the base class has localized its pictures; StartLogos queues this id together
		// with the base class's logo ids.
		mResLogoTango = R.drawable.logo_tango;
	}
	
	@Override
	protected void StartLogos()
	{
		// Logos are shown in queue order: Tango, then Welberex, then Fridays.
		Queue<Integer>  logos = new LinkedList<Integer>();
		logos.add(mResLogoTango);
		logos.add(mResLogoWelberex);
		logos.add(mResLogoFridays);
		
		// The queue is handed to the base class before showLogoLoading, which shows the logos.
		super.SetLogoQueue(logos);
		super.showLogoLoading();

		super.AnimateBackground();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate, so the key is already stored when the base class's onCreate
		// runs.
		super.SetAppsFlyerKey("YOUR_APPSFLYER_KEY");
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void SendPurchaseInfo(String signedData, String signature)
	{
	}
	
	//////////////////////////////////////////////////////////////////
	// MRGSServerDataDelegate implementation
	
	@Override
	public void loadServerDataDidFinished(MRGSMap data)
	{
	}
	
	@Override
	public void processNewData(int gamesAmount, int newsAmount)
	{
	}
	
	//////////////////////////////////////////////////////////////////
	// MRGSBillingDelegate implementation
	
	// callback - product request finished
	@Override
	public void loadProductsDidFinished(MRGSBilling billing, ArrayList<MRGSPurchaseItem> arr)
	{
	}
	
	// purchase complete
	@Override
	public void purchaseComplete(MRGSBilling billing, MRGSPurchaseItem item, String answer)
	{
	}
	
	// purchase failed
	@Override
	public void purchaseFail(MRGSBilling billing, MRGSPurchaseItem item, String error)
	{
	}
	
	@Override
	public void loadPromoBannersDidFinished(MRGSMap mapBanners)
	{
	}
	
	@Override
	protected String getScoreLoopSecret()
	{
		return null;
	}
	
	@Override
	protected String GetTapicaUrl()
	{
		return null;
	}
	
	@Override
	public String GetGivenBalanceGroupId()
	{
		// A missing metadata entry becomes an empty string, so callers never get null here.
		String res = getValueFromAppMetadata("BALANCE_GROUP_ID");
		if( res == null )
			res = "";
		return res;
	}
	
	@Override
	public String GetRemoteUpdatableResourcesFolder ()
	{
		return ResValuesManager.getRemoteUpdatableResourcesFolder(this);
	}

	@Override
	public String GetWelberexServicesPath ()
	{
		return ResValuesManager.getWelberexServicesPath(this);
	}

	@Override
	public String GetWelberexServicesProtocolVersion ()
	{
		return ResValuesManager.getWelberexServicesProtocolVersion(this);
	}

	@Override
	public boolean UseLocalDownloadableResources()
	{
        // Only the exact text "yes" turns local resources on; null or any other value, including
        // "Yes", gives false.
        String res = ResValuesManager.useLocalDownloadableResources(this);
        if( res == null )
        	return false;
        return res.equals( "yes" );
	}
	
	@Override
	public void SetStatisticsDetails(final String details) {
		// Stored first so that getFlurryUserId returns a value instead of null from here on.
		m_details = details;
		// runOnUiThread runs the start at once when called on the UI thread, and posts it there
		// from any other thread.
		runOnUiThread(new Runnable() {
	        @Override public void run() {
	        	StartStatisticsSession();
	        }
	    });
	}
}
