package com.welberex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.welberex.montezumablitz.tango.TreasuresOfMontezumaActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Launches the game as Android does: the launcher activity that the manifest names, registered
 * anew with NativeCallsReciever (whose static state outlives a test). Frames are paused, so the
 * background's animation does not move the clock on.
 */
public class GameLauncher {
	public static ActivityController<TreasuresOfMontezumaActivity> launch() {
		NativeCallsReciever.sm_instance = null;
		ShadowChoreographer.setPaused(true);
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.welberex.montezumablitz.tango");
		return Robolectric.buildActivity(TreasuresOfMontezumaActivity.class, launcher).setup();
	}

	/** The engine's side of a callback: it keeps the bundles it is handed. */
	public static class Answers extends JNICallback {
		public final List<Bundle> bundles = new ArrayList<Bundle>();

		@Override
		public void InvokeMe(Bundle values) {
			bundles.add(values);
		}
	}

	/** Runs the main looper until the answers hold count bundles, or ten seconds pass. */
	public static Bundle await(final Answers answers, final int count) {
		runUntil(() -> answers.bundles.size() >= count);
		return answers.bundles.get(count - 1);
	}

	/** Runs the main looper, while other threads work, until done or ten seconds pass. */
	public static void runUntil(BooleanSupplier done) {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			LockSupport.parkNanos(10_000_000L);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		}
	}
}
