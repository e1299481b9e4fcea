/*
 * Subclasses supply the keys, ids and StartLogos; a logo queue must be given through SetLogoQueue
 * before showLogoLoading runs. onCreate sets up packs, analytics, the social helper and the logo
 * screen, in that order. Lifecycle callbacks forward to the social helper when it exists, and they
 * end or reopen analytics only after StartStatisticsSession has run once. Billing goes through two
 * paths: PaymentFacade, which gets activity results first, and the older BillingService that
 * EnableInAppPurchases creates.
 */
package com.welberex;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.welberex.Billing.BillingService;
import com.welberex.Billing.Consts;
import com.welberex.Billing.PurchaseObserver;
import com.welberex.Billing.ResponseHandler;
import com.welberex.biglib.facades.AnalyticsFacade;
import com.welberex.biglib.payments.PaymentFacade;
import com.welberex.biglib.utils.appsflyer.AppsFlyerAdapter;
import com.welberex.socialconnect.FacebookSC;
import com.welberex.statistics.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

/**
 * Base of the game activity: the screen shown before the engine draws (logos over an animated
 * background) and every service the engine reaches through NativeCallsReciever.
 */
public abstract class Test extends Activity {
	private static final String TAG = "Test";
	/**
	 * Milliseconds each logo stays and the background's fade-in lasts.
	 */
	private static final int LOGO_TIME = 2000;
	private static final String KONTAGENT_SENDER_ID = "KONTAGENT_SENDER_ID";

	/**
	 * Drawable ids set by localizePictures; 0 until then.
	 */
	protected int mResLogoWelberex = 0;
	protected int mResLogoFridays = 0;
	/**
	 * Logo drawable ids shown in order; null until SetLogoQueue.
	 */
	private Queue<Integer> mLogoQueue = null;
	private ImageView mLogoView = null;
	private View mBackground = null;
	/**
	 * The toast on screen, kept so the next one or ToastHide can cancel it.
	 */
	private Toast mToast = null;

	protected PackFilesManager mPackFilesManager = null;
	protected FacebookSC mFacebookSC = null;
	protected BillingService mBillingService = null;
	private String mFlurryAPIKey = null;
	/**
	 * Set by StartStatisticsSession; from then on onStart reopens sessions and onStop ends them.
	 */
	private boolean mStatisticsStarted = false;

	protected String getFlurryAPIKey() {
		return mFlurryAPIKey;
	}

	protected abstract String getFlurryUserId();
	protected abstract String getBillingTypeString();
	public abstract boolean IsSupportedGles2();
	protected abstract String getScoreLoopSecret();
	protected abstract String GetTapicaUrl();
	public abstract String GetGivenBalanceGroupId();
	public abstract String GetRemoteUpdatableResourcesFolder();
	public abstract String GetWelberexServicesPath();
	public abstract String GetWelberexServicesProtocolVersion();
	public abstract boolean UseLocalDownloadableResources();
	public abstract void SetStatisticsDetails(String details);
	public abstract void SendPurchaseInfo(String signedData, String signature);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation is requested before the content view is set.
		setupOrientationForActivity(this);
		NativeCallsReciever.Instance(this);

		mPackFilesManager = new PackFilesManager();
		mPackFilesManager.Init(this);
		// With no resolutions listed this returns false and the data resolution stays 0.
		mPackFilesManager.SetUpAndCheckResolutions(this);

		AnalyticsFacade.onApplicationStarted(this);

		// The helper exists only when the feature is on, so every forwarding below checks it for
		// null.
		if (SupportedFeaturesHelper.isFacebookEnabled()) {
			mFacebookSC = new FacebookSC(this);
			mFacebookSC.onCreate(savedInstanceState);
		}

		FrameLayout screen = new FrameLayout(this);
		mBackground = new View(this);
		mBackground.setBackgroundColor(Color.BLACK);
		mLogoView = new ImageView(this);
		// Added first so the logo view draws on top of it.
		screen.addView(mBackground);
		screen.addView(mLogoView);
		setContentView(screen);

		// Resource ids are set before StartLogos, so overrides of either see them.
		localizePictures();
		StartLogos();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only reopens a session started earlier; the first comes from an explicit
		// StartStatisticsSession call.
		if (mStatisticsStarted)
			StartStatisticsSession();
		if (mFacebookSC != null)
			mFacebookSC.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mStatisticsStarted) {
			FlurryAgent.onEndSession(this);
			AnalyticsFacade.onEndSession(this);
		}
		if (mFacebookSC != null)
			mFacebookSC.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mFacebookSC != null)
			mFacebookSC.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PaymentFacade sees the result first; only results it does not handle reach the social
		// helper.
		if (!PaymentFacade.handlePayResponse(data, requestCode, resultCode) && mFacebookSC != null)
			mFacebookSC.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Billing is torn down before the activity's own destroy.
		PaymentFacade.destroy(this);
		super.onDestroy();
	}

	//////////////////////////////////////////////////////////////////
	// Logos

	protected void localizePictures() {
		mResLogoWelberex = R.drawable.logo_welberex;
		mResLogoFridays = R.drawable.logo_fridays;
	}

	protected abstract void StartLogos();

	protected void SetLogoQueue(Queue<Integer> logos) {
		mLogoQueue = logos;
	}

	/**
	 * Shows the next queued logo, and the one after it when its time is up; the view goes when the
	 * queue is empty.
	 */
	protected void showLogoLoading() {
		// poll returns null on an empty queue, which hides the view and ends the chain.
		Integer logo = mLogoQueue.poll();
		if (logo == null) {
			mLogoView.setVisibility(View.GONE);
			return;
		}
		Log.i(TAG, "Logo " + getResources().getResourceEntryName(logo));
		mLogoView.setImageResource(logo);
		// Each step posts the next on the main thread: three logos show at 0, 2 and 4 s, and the
		// view hides at 6 s.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				showLogoLoading();
			}
		}, LOGO_TIME);
	}

	protected void AnimateBackground() {
		// Fades from 20% to full opacity over LOGO_TIME.
		AlphaAnimation fadeIn = new AlphaAnimation(0.2f, 1f);
		fadeIn.setDuration(LOGO_TIME);
		mBackground.startAnimation(fadeIn);
	}

	public static void setupOrientationForActivity(Activity activity) {
		// Auto-rotation allows both landscape directions; otherwise the screen is fixed to one
		// landscape direction.
		activity.setRequestedOrientation(SupportedFeaturesHelper.isAutorotateSupported()
				? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	//////////////////////////////////////////////////////////////////
	// Device and application facts

	public String GetUniqueId() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getUDID() {
		return GetUniqueId();
	}

	public String getValueFromAppMetadata(String name) {
		try {
			Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Any meta-data type comes back as text, e.g. an integer 5 gives "5"; a missing bundle
			// or key gives null.
			Object value = (metaData == null) ? null : metaData.get(name);
			return (value == null) ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup of the app's own package is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	public String GetAppVersion() {
		return getPackageInfo().versionName;
	}

	public String GetAppVersionCode() {
		return String.valueOf(getPackageInfo().versionCode);
	}

	public String ActualLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * The SIM's country, else the locale's.
	 */
	public String CountryIsoCode() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String country = tm.getSimCountryIso();
		// Both a null and an empty SIM answer fall back to the locale.
		if (country == null || country.length() == 0)
			country = Locale.getDefault().getCountry();
		return country;
	}

	/**
	 * The first Google account, empty when there is none.
	 */
	public String GoogleUsername() {
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		return (accounts.length == 0) ? "" : accounts[0].name;
	}

	public String MarketURL() {
		if (SupportedFeaturesHelper.isAmazonVersion())
			return "amzn://apps/android?p=" + getPackageName();
		return "market://details?id=" + getPackageName();
	}

	/**
	 * A random sender id made on the first call and kept for this install.
	 */
	public String KontagentSenderId() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		String id = prefs.getString(KONTAGENT_SENDER_ID, null);
		if (id == null) {
			// Masking clears the sign bit so the id is never negative, e.g. -5 becomes
			// 9223372036854775803.
			id = Long.toString(new Random().nextLong() & Long.MAX_VALUE);
			// commit writes synchronously, so the next call reads back the same id.
			prefs.edit().putString(KONTAGENT_SENDER_ID, id).commit();
		}
		return id;
	}

	public String MarketReferrer() {
		// Reads the preferences file named by InstallReferrerReceiver; empty until
		// INSTALL_REFERRER is stored there.
		return getSharedPreferences(InstallReferrerReceiver.PREFS_FILE_NAME, MODE_PRIVATE).getString("INSTALL_REFERRER", "");
	}

	public String GetDeviceUpdatableResourcesFolder() {
		// The trailing slash lets callers append file names directly.
		return PackFilesManager.GetPacksFolder(this).getAbsolutePath() + "/";
	}

	public boolean isOnline() {
		return NetworkUtils.isNetworkAvailable(this);
	}

	public boolean IsWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null answer counts as not connected.
		return wifi != null && wifi.isConnected();
	}

	/**
	 * Whether the APK expansion patch file of this version is on the device.
	 */
	public boolean HasExpansionPatch() {
		// With version code 12 and package p the path is Android/obb/p/patch.12.p.obb under
		// external storage.
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + getPackageName() + "/patch."
				+ GetAppVersionCode() + "." + getPackageName() + ".obb").exists();
	}

	public String[] DownloadManagerProperties() {
		return ResValuesManager.getUrls(this, mPackFilesManager);
	}

	public Object GetAssetsFileDescriptorData(String name) {
		// false also allows the app's assets; null when the pack is in neither place.
		return mPackFilesManager.GetAssetFileDescriptorByName(name, false);
	}

	//////////////////////////////////////////////////////////////////
	// Pictures

	public byte[] ConvertJpgToPng(byte[] jpgData) {
		return toPng(BitmapFactory.decodeByteArray(jpgData, 0, jpgData.length));
	}

	/**
	 * Crops the picture's centre to a square with the shorter side.
	 */
	public byte[] ConvertJpgToSquarePng(byte[] jpgData) {
		Bitmap picture = BitmapFactory.decodeByteArray(jpgData, 0, jpgData.length);
		// A 640x480 picture gives side 480 and offsets 80 and 0.
		int side = Math.min(picture.getWidth(), picture.getHeight());
		return toPng(Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
				(picture.getHeight() - side) / 2, side, side));
	}

	private static byte[] toPng(Bitmap picture) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	//////////////////////////////////////////////////////////////////
	// Toast, browser, notifications

	public void ToastNotification(final String message, final float seconds, final int gravity) {
		// The toast is built and shown on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any earlier toast is cancelled first, so toasts replace each other rather than
				// queue.
				ToastHide();
				// Only two lengths exist: more than 2 seconds, e.g. 2.5, gives LENGTH_LONG; 2 or
				// less gives LENGTH_SHORT.
				mToast = Toast.makeText(Test.this, message, seconds > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				mToast.setGravity(gravity, 0, 0);
				mToast.show();
			}
		});
	}

	public void ToastHide() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}

	public void ShowBrowser(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void InitOfflineNotifications(int period, String title, String message) {
		scheduleNotification(TimeNotification.class, period, title, message);
	}

	public void InitOfflineEnergyNotifications(int period, String title, String message) {
		scheduleNotification(TimeEnergyNotification.class, period, title, message);
	}

	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT gives one PendingIntent per receiver class, so a new
	 * call replaces that receiver's alarm and updates its title and message; the two notification
	 * kinds keep separate alarms.
	 */
	private void scheduleNotification(Class<?> receiver, int period, String title, String message) {
		Intent intent = new Intent(this, receiver);
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// period is in seconds; the long multiply keeps large periods from overflowing int, e.g.
		// 3,000,000 s is 3e9 ms.
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + period * 1000L, pending);
	}

	//////////////////////////////////////////////////////////////////
	// Statistics

	public void SetAppsFlyerKey(String key) {
		AppsFlyerAdapter.setAppsFlyerKey(key);
	}

	public void SetFlurryAPIKey(String flurryAPIKey, String details) {
		mFlurryAPIKey = flurryAPIKey;
		// The key is only stored here; StartStatisticsSession reads it through getFlurryAPIKey, so
		// this call must come first.
		SetStatisticsDetails(details);
	}

	protected void StartStatisticsSession() {
		FlurryAgent.onStartSession(this, getFlurryAPIKey());
		String userId = getFlurryUserId();
		// A null id leaves both analytics without a user id.
		if (userId != null) {
			FlurryAgent.setUserId(userId);
			AnalyticsFacade.setUserId(userId);
		}
		AnalyticsFacade.onStartSession(this);
		mStatisticsStarted = true;
	}

	public void SendStatisticsEvent(String eventId, Map<String, String> params, boolean timed) {
		// timed goes only to FlurryAgent; such events end through EndFlurryTimedEvent.
		FlurryAgent.logEvent(eventId, params, timed);
		AnalyticsFacade.logEvent(eventId, params);
	}

	public void EndFlurryTimedEvent(String eventId) {
		FlurryAgent.endTimedEvent(eventId);
	}

	/**
	 * The price is read as a number in the currency of the device's locale, "$1.99" and "1,99 €" as
	 * 1.99; a point or comma before three digits groups thousands.
	 */
	public void TrackRevenue(String productName, String productPrice) {
		Log.d(TAG, "TrackRevenue " + productName + " " + productPrice);
		// For "1.234,56 €" the first pass keeps 1.234,56, the second drops the point before 234 to
		// give 1234,56, and the comma then becomes a point, giving 1234.56.
		AnalyticsFacade.trackRevenue(Currency.getInstance(Locale.getDefault()).getCurrencyCode(),
				Float.parseFloat(productPrice.replaceAll("[^0-9.,]|[.,](?!\\d)", "").replaceAll("[.,](?=\\d{3}(\\D|$))", "").replace(',', '.')));
	}

	//////////////////////////////////////////////////////////////////
	// Billing

	public void setBillingSupported(boolean supported) {
		Log.d(TAG, "Billing supported: " + supported);
	}

	public void EnableInAppPurchases() {
		// The context is set before the check because binding and each request bundle need it; the
		// observer is registered before the check so the answer has a receiver.
		mBillingService = new BillingService();
		mBillingService.setContext(this);
		ResponseHandler.register(new TestPurchaseObserver(), this);
		mBillingService.checkBillingSupported();
	}

	private class TestPurchaseObserver extends PurchaseObserver {
		@Override
		public void onBillingSupported(boolean supported, String param) {
			setBillingSupported(supported);
		}

		@Override
		public void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
			try {
				// Flag values 0 start the sender unchanged; failures are only logged.
				startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
			} catch (Exception e) {
				Log.e(TAG, "Cannot start the buy page: " + e);
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			Log.d(TAG, "Purchase of " + request.mProductId + ": " + responseCode);
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			Log.d(TAG, "Restore transactions: " + responseCode);
		}
	}
}
