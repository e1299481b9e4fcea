/*
 * Provides a set of static entry points, most of which forward directly to the Test object
 * captured by the first call to Instance, so Instance must run before any forwarding method or
 * sm_activity is still null. The two HTTP GET helpers create a fresh Apache HttpClient per call,
 * block the calling thread, and shut the connection manager down in finally. The remaining methods
 * do local work: building a parameter map for statistics events, reading the GCM registration id,
 * reading uptime, and logging progress.
 */
package com.welberex;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NativeCallsReciever {
	private static String LOG_TAG = "NativeCallsReciever";
	/**
	 * Created lazily by Instance and shared, together with sm_activity, by every static method.
	 */
	static NativeCallsReciever sm_instance = null;
	/**
	 * Public and static, so any code can read the stored object; Instance assigns it only once.
	 */
	public static Test sm_activity = null;

	private NativeCallsReciever() {
	}

	/**
	 * Only the first call stores activity; later calls return the existing instance and ignore
	 * their argument, so sm_activity stays the first object passed in.
	 */
	public static NativeCallsReciever Instance(Test activity) {
		if (sm_instance == null) {
			sm_instance = new NativeCallsReciever();
			sm_activity = activity;
		}

		return sm_instance;
	}

	public static byte[] ConvertJpegToPng(byte[] szJpgData) {
		return sm_activity.ConvertJpgToPng(szJpgData);
	}

	public static byte[] ConvertJpegToSquarePng(byte[] szJpgData) {
		return sm_activity.ConvertJpgToSquarePng(szJpgData);
	}

	public static String GetUDID() {
		return new String(sm_activity.getUDID());
	}

	/**
	 * Returns the body bytes on status 200, null on any other status, and an empty array when an
	 * exception occurs, because each catch resets the partly filled buffer. Both timeouts are in
	 * milliseconds; for example, 5000 and 10000 allow five seconds to connect and ten seconds of
	 * waiting between received data.
	 */
	public static byte[] HttpDownload(String strRequest, int connectionTimeout,
			int socketTimeout) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpClient httpclient = null;

		try {
			HttpParams httpParameters = new BasicHttpParams();

			// Set the timeout in milliseconds until a connection is established
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					connectionTimeout);

			// Set the default socket timeout (SO_TIMEOUT) in milliseconds which
			// is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);

			httpclient = new DefaultHttpClient(httpParameters);

			HttpGet method = new HttpGet(strRequest);

			HttpResponse result = httpclient.execute(method);

			int iStatusCode = result.getStatusLine().getStatusCode();

			Log.d(LOG_TAG, "Status code = " + iStatusCode);

			// The null return still passes through the finally block, so the client is shut down
			// here too.
			if (iStatusCode != HttpStatus.SC_OK)
				return null;

			InputStream instream = new BufferedInputStream(result.getEntity()
					.getContent());

			// Copies the body in 128-byte chunks until read reports end of stream with -1.
			byte[] buf = new byte[128];
			while (true) {
				int len = instream.read(buf);

				if (-1 == len)
					break;

				out.write(buf, 0, len);
			}

			instream.close();
		} catch (ClientProtocolException e) {
			Log.e(LOG_TAG, "HttpDownload ClientProtocolException: " + e);
			e.printStackTrace();
			out.reset();
		} catch (ConnectTimeoutException e) {
			Log.e(LOG_TAG, "HttpDownload ConnectTimeoutException: " + e);
			e.printStackTrace();
			out.reset();
		} catch (SocketTimeoutException e) {
			Log.e(LOG_TAG, "HttpDownload SocketTimeoutException: " + e);
			e.printStackTrace();
			out.reset();
		} catch (IOException e) {
			Log.e(LOG_TAG, "HttpDownload IOException: " + e);
			e.printStackTrace();
			out.reset();
		} catch (Throwable e) {
			Log.e(LOG_TAG, "HttpDownload Throwable: " + e);
			e.printStackTrace();
			out.reset();
		} finally {
			// Shutting down the connection manager releases the connection on every path,
			// including the early null return and every exception.
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}

		return out.toByteArray();
	}

	/**
	 * Follows redirects and returns the decoded body whatever the status code, so an error page
	 * comes back as ordinary text; any exception yields an empty string instead. The reader
	 * decodes with the platform default charset.
	 */
	public static String HttpGet(String strRequest) {
		Logger.Debug(LOG_TAG, "HttpGet(" + strRequest + ")");

		String strResponse = "";
		// 999 only marks the log line below, showing that no response status was received before a
		// failure.
		int iStatusCode = 999;
		HttpClient httpclient = null;
		try {
			httpclient = new DefaultHttpClient();

			HttpClientParams.setRedirecting(httpclient.getParams(), true);

			HttpGet method = new HttpGet(strRequest);

			HttpResponse result = httpclient.execute(method);

			iStatusCode = result.getStatusLine().getStatusCode();

			BufferedReader instream = new BufferedReader(
					new InputStreamReader(result.getEntity().getContent()));

			char[] buf = new char[128];
			while (true) {
				int iLen = instream.read(buf);

				if (-1 == iLen)
					break;

				// Appends each chunk of up to 128 chars onto the growing response string.
				strResponse += new String(buf, 0, iLen);
			}

			instream.close();
		} catch (ClientProtocolException e) {
			Log.e(LOG_TAG, "HttpGet ClientProtocolException: " + e);
			e.printStackTrace();
			strResponse = "";
		} catch (IOException e) {
			Log.e(LOG_TAG, "HttpGet IOException: " + e);
			e.printStackTrace();
			strResponse = "";
		} catch (Throwable e) {
			Log.e(LOG_TAG, "HttpGet Throwable: " + e);
			e.printStackTrace();
			strResponse = "";
		} finally {
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}

		Logger.Debug(LOG_TAG, "HttpGet Status code = " + iStatusCode
				+ ", returns: \"" + strResponse + "\"");

		return strResponse;
	}

	public static String GetAppVersion() {
		return sm_activity.GetAppVersion();
	}

	public static String GetAppVersionCode() {
		return sm_activity.GetAppVersionCode();
	}

	public static String GetDeviceUpdatableResourcesFolder() {
		return sm_activity.GetDeviceUpdatableResourcesFolder();
	}

	public static String GetGivenBalanceGroupId() {
		return sm_activity.GetGivenBalanceGroupId();
	}

	public static Object GetAssetsFileDescriptorData(String name) {
		return sm_activity.GetAssetsFileDescriptorData(name);
	}

	public static String GetRemoteUpdatableResourcesFolder() {
		return sm_activity.GetRemoteUpdatableResourcesFolder();
	}

	public static String GetWelberexServicesPath() {
		return sm_activity.GetWelberexServicesPath();
	}

	public static String GetWelberexServicesProtocolVersion() {
		return sm_activity.GetWelberexServicesProtocolVersion();
	}

	public static void SetStatisticsDetails(String details) {
		sm_activity.SetStatisticsDetails(details);
	}

	public static void SetFlurryAPIKey(String flurryAPIKey, String details) {
		sm_activity.SetFlurryAPIKey(flurryAPIKey, details);
	}

	public static void ToastShow(String message, float time, int gravity) {
		sm_activity.ToastNotification(message, time, gravity);
	}

	public static void ToastHide() {
		sm_activity.ToastHide();
	}

	public static void InitOfflineNotifications(int period, String title,
			String message) {
		sm_activity.InitOfflineNotifications(period, title, message);
	}

	public static void InitOfflineEnergyNotifications(int period,
			String title, String message) {
		sm_activity.InitOfflineEnergyNotifications(period, title, message);
	}

	public static boolean isOnline() {
		return sm_activity.isOnline();
	}

	public static boolean HasExpansionPatch() {
		return sm_activity.HasExpansionPatch();
	}

	/**
	 * Pairs names and values by index, so parametersValues needs at least as many entries as
	 * parametersNames; a repeated name keeps only its last value. The map goes to
	 * SendStatisticsEvent with the timed flag unchanged.
	 */
	public static void SendFlurryEvent(String eventId,
			String[] parametersNames, String[] parametersValues, boolean timed) {
		Map<String, String> flurryParams = new HashMap<String, String>();
		for (int i = 0; i < parametersNames.length; i++) {
			flurryParams.put(parametersNames[i], parametersValues[i]);
		}

		sm_activity.SendStatisticsEvent(eventId, flurryParams, timed);
	}

	public static void EndFlurryTimedEvent(String eventId) {
		sm_activity.EndFlurryTimedEvent(eventId);
	}

	/**
	 * This method returns the pushwoosh registration id, but do not register
	 * device
	 * */
	public static String GetPushWooshRegistrationId() {
		// Starts empty so that a Throwable from GCMRegistrar leaves the result empty; the null
		// check below likewise maps null to empty, so callers never receive null.
		String strRegistrationId = "";

		try {
			strRegistrationId = GCMRegistrar.getRegistrationId(sm_activity);
		} catch (Throwable e) {
			Log.e(LOG_TAG, "Failed to get Pushwoosh registration id: " + e);
		}

		if (strRegistrationId == null)
			strRegistrationId = "";

		Logger.Debug(LOG_TAG, "Returning pushwoosh registration id: "
				+ strRegistrationId);

		return strRegistrationId;
	}

	public static void ShowBrowser(String strURL) {
		sm_activity.ShowBrowser(strURL);
	}

	public static void EnableInAppPurchases() {
		sm_activity.EnableInAppPurchases();
	}

	public static String GoogleUsername() {
		return sm_activity.GoogleUsername();
	}

	public static String MarketURL() {
		return sm_activity.MarketURL();
	}

	public static String CountryIsoCode() {
		return sm_activity.CountryIsoCode();
	}

	public static String KontagentSenderId() {
		return sm_activity.KontagentSenderId();
	}

	public static String MarketReferrer() {
		return sm_activity.MarketReferrer();
	}

	public static String ActualLanguage() {
		return sm_activity.ActualLanguage();
	}

	/**
	 * elapsedRealtime counts milliseconds since boot, including sleep; the int cast keeps the low
	 * 32 bits, so after about 24.8 days of uptime the value turns negative.
	 */
	public static int ActualUpTime() {
		return (int) SystemClock.elapsedRealtime();
	}

	public static boolean UseLocalDownloadableResources() {
		return sm_activity.UseLocalDownloadableResources();
	}

	public static boolean IsWifiConnected() {
		return sm_activity.IsWifiConnected();
	}

	public static String[] DownloadManagerProperties() {
		return sm_activity.DownloadManagerProperties();
	}

	public static void TrackRevenue(String product_name, String product_price) {
		sm_activity.TrackRevenue(product_name, product_price);
	}

	/**
	 * Only writes a debug log line with the progress value; nothing is displayed.
	 */
	public static void ShowProgressView(float fProgress) {
		Logger.Debug(LOG_TAG, "qqq: ncr, ShowProgressView, " + fProgress + " begin ");
	}
}
