/*
 * Plays a movie stored as a byte range inside a pack file, full screen, with timed subtitles, and
 * closes itself when playback completes or on a touch after the first five seconds. onCreate sets
 * up the pack file manager, makes this activity the touch and completion listener of the video
 * view, then calls startVideo, which reads the pack name, byte offset, size, volume and subtitle
 * list from the launching intent. Playback starts again from the beginning on every resume and is
 * paused on every pause. The subtitles runnable wraps the video view and also supplies the
 * playback position used by the touch check.
 */
package com.welberex.mediaplayer;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welberex.PackFilesManager;
import com.welberex.R;
import com.welberex.Test;

import java.util.ArrayList;

public class MoviePlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, View.OnTouchListener
{
	/**
	 * Created in onCreate; the lifecycle and touch callbacks below use it without a null check.
	 */
	private VideoViewPatched								mVideoView = null;
	/**
	 * Created only when startVideo finds the pack file.
	 */
	private MediaPlayerSubtitlesRunnable	mUpdateSubtitlesRunnable = null;
	private PackFilesManager							mPackFilesManager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Test.setupOrientationForActivity(this);
		
		mPackFilesManager = new PackFilesManager();
		mPackFilesManager.Init(this);
		if (!mPackFilesManager.SetUpAndCheckResolutions(this)) {
			finish();
		}
		
		setContentView(R.layout.video);
		mVideoView = findViewById(R.id.video_view);
		mVideoView.setFocusable(true);
		mVideoView.setFocusableInTouchMode(true);
		mVideoView.setOnTouchListener(this);
		mVideoView.setOnCompletionListener(this);
		// Focus is requested so the view can take touch input right after the layout is shown.
		mVideoView.requestFocus();
		mVideoView.requestLayout();
		mVideoView.invalidate();
		
		if (!startVideo())
			finish();
	}
	
	private boolean startVideo()
	{
		Bundle extras = getIntent().getExtras();
		String packName = extras.getString("packName");
		int offset = extras.getInt("offset");
		int size = extras.getInt("size");
		float volume = extras.getFloat("volume");
		
		// Returns null when the pack cannot be opened, which makes startVideo return false and
		// onCreate finish the activity.
		AssetFileDescriptor afd = mPackFilesManager.GetAssetFileDescriptorByName(packName, false);
		
		if (afd == null) {
			Log.w("MoviePlayerActivity", "startVideo failed. Cant open file descriptor.");
			return false;
		}
		
		// The intent's offset is relative to the pack, so the descriptor's own start inside the
		// asset file is added; for example, a pack starting at 1000 and an offset of 200 give an
		// absolute start of 1200, from which size bytes are read.
		mVideoView.setDataSource(afd.getFileDescriptor(), offset+afd.getStartOffset(), size);
		mVideoView.setVolume(volume);
		
		TextView subtitlesText = findViewById(R.id.subtitle_text_view);
		
		ArrayList<MoviesSubtitleItem> subtitles = getIntent().getParcelableArrayListExtra("subtitles");
		
		mUpdateSubtitlesRunnable = new MediaPlayerSubtitlesRunnable(mVideoView, subtitles, subtitlesText);
		
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Test.setupOrientationForActivity(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		mVideoView.pause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Seeking to 0 before start means coming back to the activity replays the movie from the
		// start rather than continuing from where onPause stopped it.
		mVideoView.seekTo(0);
		mVideoView.start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// a touch closes the movie only after its first five seconds
		if (mUpdateSubtitlesRunnable.getCurrentPosition() > 5000)
		{
			finish();
			// Zero animation resources turn off the window transition on leaving.
			overridePendingTransition(0, 0);
		}
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		Log.w("MoviePlayerActivity", "onCompletion");
		finish();
		overridePendingTransition(0, 0);
	}
}
