/*
 * Runs the game in a landscape configuration and reports what it shows rather than asserting
 * anything. The root view under the content frame is measured and laid out at the display's size
 * by hand; then at 0, 2, 4 and 6 seconds the view tree is printed and the main looper is advanced
 * two seconds. Only the first frame is drawn to a PNG.
 */
package com.welberex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.welberex.montezumablitz.tango.TreasuresOfMontezumaActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (see the README): runs the game application and activity as Android does, prints the
 * log and what the screen shows while the logos pass, and saves the first screen as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class Start {
	@Test
	public void start() throws Exception {
		TreasuresOfMontezumaActivity activity = GameLauncher.launch().get();
		// The content frame's first child is the game's root view; exact measure specs at the
		// display size give it real pixel sizes before it is printed or drawn.
		View screen = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		android.util.DisplayMetrics display = activity.getResources().getDisplayMetrics();
		screen.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, display.widthPixels, display.heightPixels);
		// The loop prints four times, at 0, 2, 4 and 6 s; the last two-second advance comes after
		// the final print.
		for (int second = 0; second <= 6; second += 2) {
			System.out.println("Screen at " + second + " s:");
			print(screen, "  ");
			if (second == 0)
				save(screen, "target/screen.png");
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		}
	}

	private static void print(View view, String indent) {
		// Both INVISIBLE and GONE views are marked hidden; child views are printed recursively,
		// with the indent growing by two spaces per level.
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
				+ (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}

	private static void save(View view, String file) throws Exception {
		// createBitmap throws on a zero width or height, so the manual layout above must come
		// first.
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		// The relative path is resolved against the working directory, and the target folder must
		// already exist.
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 makes no difference here.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file);
	}
}
