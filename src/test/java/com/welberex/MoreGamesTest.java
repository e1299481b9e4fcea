/*
 * Covers the more-games screens and the ad location helper. GamesScreen is a minimal BaseActivity
 * that inflates the top bar and makes Retry open the no-internet dialog, so one test can click the
 * social buttons and walk from the server error dialog to the no-internet dialog, into offline
 * mode and back out of the screen. The location test expects null when there are no fixes, and
 * then the GPS fix when it is both newer and more accurate than the network fix.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.my.android.adman.info.LocationInfo;
import com.welberex.moregames.R;
import com.welberex.moregames.activities.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {
	/** The README's example screen. */
	public static class GamesScreen extends BaseActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// initBtns must follow setContentView, since it works on the views that top_bar
			// inflates.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.top_bar);
			initBtns();
		}

		@Override
		protected View.OnClickListener getRetryBtnListener() {
			// Retry opens the no-internet dialog, which gives the test a second dialog whose
			// origin it can trace.
			return v -> showDialog(INTERNET_ERROR_DIALOG_ID);
		}
	}

	private static String text(Dialog dialog, int id) {
		// findViewById returns null for an id that the dialog lacks, and the cast and call then
		// fail with a NullPointerException.
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void errorDialogsAndSocialButtons() {
		// Offline mode is static, so it is reset first; the later assertTrue then proves that the
		// button click set it.
		BaseActivity.setOfflineMode(false);
		GamesScreen screen = Robolectric.buildActivity(GamesScreen.class).setup().get();

		screen.findViewById(R.id.facebook_top).performClick();
		// getNextStartedActivity removes the intent it returns, so each click's intent is checked
		// in turn.
		assertEquals("https://www.facebook.com/welberex", shadowOf(screen).getNextStartedActivity().getDataString());
		screen.findViewById(R.id.twitter_top).performClick();
		assertEquals("https://twitter.com/welberex", shadowOf(screen).getNextStartedActivity().getDataString());

		screen.showDialog(BaseActivity.SERVER_CONNECTION_ERROR_DIALOG_ID);
		Dialog serverError = ShadowDialog.getLatestDialog();
		assertEquals("The server is not responding", text(serverError, R.id.err_title));
		assertEquals("Retry", text(serverError, R.id.err_pos));
		assertEquals("Back", text(serverError, R.id.err_neg));
		assertEquals("Offline mode", text(serverError, R.id.err_offline));

		// Retry calls getRetryBtnListener's listener, which shows the no-internet dialog, so that
		// dialog becomes the latest one.
		serverError.findViewById(R.id.err_pos).performClick();
		Dialog noInternet = ShadowDialog.getLatestDialog();
		assertEquals("No Internet connection", text(noInternet, R.id.err_title));
		assertEquals("Settings", text(noInternet, R.id.err_pos));

		// The offline button is expected both to set the static mode and to dismiss its own
		// dialog.
		noInternet.findViewById(R.id.err_offline).performClick();
		assertTrue(BaseActivity.isOfflineMode());
		assertFalse(noInternet.isShowing());

		// The server error dialog is still clicked after the second dialog; its Back button
		// finishes the screen.
		serverError.findViewById(R.id.err_neg).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void bestLastKnownLocation() {
		Context context = RuntimeEnvironment.getApplication();
		// The permission is granted so that getLocation can ask the manager; with no last-known
		// fixes it returns null.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		assertNull(LocationInfo.getLocation(context));

		LocationManager locations = context.getSystemService(LocationManager.class);
		// Network fix: 50 m accuracy at time 1000; GPS fix: 5 m at time 2000.
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 50f, 1000));
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 5f, 2000));
		LocationInfo.AdmanLocation best = LocationInfo.getLocation(context);
		assertEquals(LocationManager.GPS_PROVIDER, best.provider);
		assertEquals(5f, best.accuracy, 0f);
	}

	private static Location location(String provider, float accuracy, long time) {
		Location location = new Location(provider);
		location.setAccuracy(accuracy);
		location.setTime(time);
		return location;
	}
}
