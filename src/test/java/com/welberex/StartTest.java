/*
 * Checks that the manifest's application class is used, that launching registers the activity in
 * NativeCallsReciever.sm_activity and requests sensor landscape, and that the splash logos appear
 * in a fixed order, two seconds apart, before the logo view is hidden.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welberex.montezumablitz.tango.R;
import com.welberex.montezumablitz.tango.TreasuresOfMontezumaActivity;
import com.welberex.montezumablitz.tango.TreasuresOfMontezumaApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherShowsTheLogosInOrder() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof TreasuresOfMontezumaApplication);
		TreasuresOfMontezumaActivity activity = GameLauncher.launch().get();
		assertSame(activity, NativeCallsReciever.sm_activity);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

		FrameLayout screen = (FrameLayout) activity.findViewById(android.R.id.content);
		// The logo is the second child of the content frame's first child; the test depends on
		// this layout.
		ImageView logo = (ImageView) ((FrameLayout) screen.getChildAt(0)).getChildAt(1);
		for (int expected : new int[] { R.drawable.logo_tango, R.drawable.logo_welberex, R.drawable.logo_fridays }) {
			assertEquals(expected, shadowOf(logo.getDrawable()).getCreatedFromResId());
			// After each logo the clock moves two seconds; after the third logo the view is
			// expected to be GONE.
			ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		}
		assertEquals(android.view.View.GONE, logo.getVisibility());
	}
}
