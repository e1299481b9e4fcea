/*
 * Robolectric tests of NativeCallsReciever's static methods that the game engine calls. They cover
 * device facts, network state, pack files, HTTP, image conversion, toasts, the browser and push
 * registration. Each test launches the game first. Most then change device state through
 * Robolectric shadows or real files and check that the next call sees the change. HTTP runs
 * against a local server that the test stops partway, so both answered and refused requests are
 * covered.
 */
package com.welberex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.sun.net.httpserver.HttpServer;
import com.welberex.montezumablitz.tango.TreasuresOfMontezumaActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest {
	private TreasuresOfMontezumaActivity activity;

	@Before
	public void setUp() {
		activity = GameLauncher.launch().get();
	}

	@Test
	public void deviceAndAppFacts() throws Exception {
		// ANDROID_ID is written to the secure settings first, so GetUDID returning it shows that
		// the id comes from there.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", NativeCallsReciever.GetUDID());
		assertEquals("1.0", NativeCallsReciever.GetAppVersion());
		assertEquals("1", NativeCallsReciever.GetAppVersionCode());
		assertEquals(Locale.getDefault().getLanguage(), NativeCallsReciever.ActualLanguage());
		assertEquals(Locale.getDefault().getCountry(), NativeCallsReciever.CountryIsoCode());
		// Once a SIM country is set, CountryIsoCode returns it in place of the locale's country.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSimCountryIso("fr");
		assertEquals("fr", NativeCallsReciever.CountryIsoCode());
		// With no Google account the name is empty, not null. After one com.google account is
		// added, it becomes that account's name.
		assertEquals("", NativeCallsReciever.GoogleUsername());
		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
		assertEquals("player@example.com", NativeCallsReciever.GoogleUsername());
		assertEquals("market://details?id=com.welberex.montezumablitz.tango", NativeCallsReciever.MarketURL());
		// Comparing the call with itself only checks that it answers the same twice without
		// throwing.
		assertEquals(NativeCallsReciever.KontagentSenderId(), NativeCallsReciever.KontagentSenderId());
		assertEquals("", NativeCallsReciever.MarketReferrer());
		assertEquals("", NativeCallsReciever.GetGivenBalanceGroupId());
		assertEquals("http://cdn.example/montezumablitz/updatable", NativeCallsReciever.GetRemoteUpdatableResourcesFolder());
		assertEquals("http://services.example/", NativeCallsReciever.GetWelberexServicesPath());
		assertEquals("1", NativeCallsReciever.GetWelberexServicesProtocolVersion());
		assertFalse(NativeCallsReciever.UseLocalDownloadableResources());
		assertTrue(NativeCallsReciever.ActualUpTime() >= 0);

		assertTrue(NativeCallsReciever.isOnline());
		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		// A null active network makes isOnline false. IsWifiConnected stays false until a
		// connected Wi-Fi network info is set.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(NativeCallsReciever.isOnline());
		assertFalse(NativeCallsReciever.IsWifiConnected());
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(NativeCallsReciever.IsWifiConnected());

		assertFalse(NativeCallsReciever.HasExpansionPatch());
		// HasExpansionPatch turns true once a file named patch.1.<package>.obb exists in the
		// package's obb folder on external storage.
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.welberex.montezumablitz.tango");
		obb.mkdirs();
		new File(obb, "patch.1.com.welberex.montezumablitz.tango.obb").createNewFile();
		assertTrue(NativeCallsReciever.HasExpansionPatch());
	}

	@Test
	public void packsAndTheirUrls() throws Exception {
		// DownloadManagerProperties returns the pack addresses in this order, the data pack first
		// and the audio pack second.
		assertArrayEquals(new String[] { "http://cdn.example/montezumablitz/1024/etc/data.afgpack",
				"http://cdn.example/montezumablitz/dataAudio.afgpack" }, NativeCallsReciever.DownloadManagerProperties());

		// A pack written into the updatable resources folder is opened by name: 1234 bytes written
		// give a descriptor of length 1234, and a missing name gives null.
		File folder = new File(NativeCallsReciever.GetDeviceUpdatableResourcesFolder());
		try (FileOutputStream out = new FileOutputStream(new File(folder, "data.afgpack"))) {
			out.write(new byte[1234]);
		}
		assertEquals(1234, ((AssetFileDescriptor) NativeCallsReciever.GetAssetsFileDescriptorData("data.afgpack")).getLength());
		assertNull(NativeCallsReciever.GetAssetsFileDescriptorData("missing.afgpack"));
	}

	@Test
	public void httpForTheEngine() throws Exception {
		// Port 0 takes any free port. The handler echoes the request URI and answers 200 only for
		// /pack, 404 for anything else.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = ("asked " + exchange.getRequestURI()).getBytes("UTF-8");
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/pack") ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertEquals("asked /pack?v=2", new String(NativeCallsReciever.HttpDownload(base + "/pack?v=2", 2000, 2000), "UTF-8"));
			// HttpDownload gives null for a 404, while HttpGet still returns the body of that 404
			// reply.
			assertNull(NativeCallsReciever.HttpDownload(base + "/gone", 2000, 2000));
			assertEquals("asked /gone", NativeCallsReciever.HttpGet(base + "/gone"));
		} finally {
			server.stop(0);
		}
		// After stop the port refuses connections: HttpDownload then returns an empty array rather
		// than null, and HttpGet returns an empty string.
		String closed = "http://127.0.0.1:" + server.getAddress().getPort() + "/pack";
		assertEquals(0, NativeCallsReciever.HttpDownload(closed, 2000, 2000).length);
		assertEquals("", NativeCallsReciever.HttpGet(closed));
	}

	@Test
	public void jpegsBecomePngs() {
		// ConvertJpegToSquarePng cuts to the shorter side, so 40x20 gives 20x20 and 12x30 gives
		// 12x12, while ConvertJpegToPng keeps 40x20.
		byte[] wide = jpeg(40, 20), tall = jpeg(12, 30);
		assertSize(40, 20, NativeCallsReciever.ConvertJpegToPng(wide));
		assertSize(20, 20, NativeCallsReciever.ConvertJpegToSquarePng(wide));
		assertSize(12, 12, NativeCallsReciever.ConvertJpegToSquarePng(tall));
	}

	private static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static void assertSize(int width, int height, byte[] png) {
		// A PNG file starts with byte 0x89 and then 'P', so these checks show the output is PNG
		// and not the input JPEG.
		assertEquals(0x89, png[0] & 0xff);
		assertEquals('P', png[1]);
		Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(width, picture.getWidth());
		assertEquals(height, picture.getHeight());
	}

	@Test
	public void toastAndBrowser() {
		// The toast appears only after the main looper is idled. A duration of 3 seconds comes out
		// as LENGTH_LONG, and the gravity is kept.
		NativeCallsReciever.ToastShow("Energy is full", 3f, Gravity.TOP);
		ShadowLooper.idleMainLooper();
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("Energy is full", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());
		assertEquals(Gravity.TOP, toast.getGravity());
		// ToastHide cancels the toast that ToastShow made.
		NativeCallsReciever.ToastHide();
		assertTrue(shadowOf(toast).isCancelled());

		// ShowBrowser starts an ACTION_VIEW intent with the given address as its data.
		NativeCallsReciever.ShowBrowser("https://example.com/news");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.com/news", browser.getDataString());
	}

	@Test
	public void pushRegistrationId() {
		// The id is empty until one is stored in GCMRegistrar's preferences under PROPERTY_REG_ID,
		// and is then returned unchanged.
		assertEquals("", NativeCallsReciever.GetPushWooshRegistrationId());
		activity.getSharedPreferences(GCMRegistrar.PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(GCMRegistrar.PROPERTY_REG_ID, "APA91-id").commit();
		assertEquals("APA91-id", NativeCallsReciever.GetPushWooshRegistrationId());
	}
}
