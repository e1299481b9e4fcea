/*
 * Drives MoviePlayerActivity against Robolectric's shadow media player. setUp writes a 1000-byte
 * pack file into the packs folder, makes descriptor data sources compare by offset alone, gives
 * every source a 10000 ms duration and keeps the shadow of each player that is created. play()
 * starts the activity on the region at offset 100 with size 500, at volume 0.5, with subtitles for
 * 0–3000 and 3000–6000 ms. The tests then check subtitle timing, when a touch closes the player,
 * closing at the end of the movie and closing when the pack is missing.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.welberex.mediaplayer.MoviePlayerActivity;
import com.welberex.mediaplayer.MoviesSubtitleItem;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MoviePlayerTest {
	private ShadowMediaPlayer player;

	@Before
	public void setUp() throws Exception {
		// The try block closes the stream, so the file is complete before any activity opens it.
		try (FileOutputStream pack = new FileOutputStream(new File(PackFilesManager.GetPacksFolder(RuntimeEnvironment.getApplication()), "movies.afgpack"))) {
			pack.write(new byte[1000]);
		}
		// The descriptor itself is ignored, so the new FileDescriptor() in the assertion matches
		// any descriptor opened at offset 100.
		DataSource.setFileDescriptorTransform((fd, offset) -> "pack from " + offset);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// The listener runs for each player that is created, so the field holds the most recent
		// one.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
	}

	private MoviePlayerActivity play(String packName) {
		ArrayList<MoviesSubtitleItem> subtitles = new ArrayList<MoviesSubtitleItem>();
		subtitles.add(new MoviesSubtitleItem(0, 3000, "Long ago"));
		subtitles.add(new MoviesSubtitleItem(3000, 6000, "the treasure was hidden"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoviePlayerActivity.class)
				.putExtra("packName", packName).putExtra("offset", 100).putExtra("size", 500).putExtra("volume", 0.5f)
				.putParcelableArrayListExtra("subtitles", subtitles);
		return Robolectric.buildActivity(MoviePlayerActivity.class, intent).setup().get();
	}

	private static void touch(MoviePlayerActivity activity) {
		// The event is an ACTION_DOWN at (1, 1) with down and event time 0.
		activity.findViewById(R.id.video_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void playsThePackRegionWithSubtitlesAndClosesOnALateTouch() {
		MoviePlayerActivity activity = play("movies.afgpack");
		assertEquals(DataSource.toDataSource(new FileDescriptor(), 100, 500), player.getDataSource());
		assertEquals(0.5f, player.getLeftVolume(), 0f);
		TextView subtitle = (TextView) activity.findViewById(R.id.subtitle_text_view);

		// 1000 ms falls in the first subtitle (0–3000); a further 2500 ms makes 3500 ms, which
		// falls in the second (3000–6000).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("Long ago", subtitle.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("the treasure was hidden", subtitle.getText().toString());
		// At 3.5 s a touch is expected to leave the movie open; two seconds later, at 5.5 s, the
		// same touch closes it.
		touch(activity);
		assertFalse(activity.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		touch(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closesWhenTheMovieEnds() {
		MoviePlayerActivity activity = play("movies.afgpack");
		// With the 10000 ms duration the movie is still open at 9000 ms and is finishing by 11000
		// ms, once playback has completed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closesAtOnceWithoutThePack() {
		// A pack name with no file is expected to finish the activity during setup.
		assertTrue(play("missing.afgpack").isFinishing());
	}
}
