package com.welberex.mediaplayer;

import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows, while the movie plays, the subtitle whose span holds the playback position; it starts
 * when it is made and checks again every SUBTITLES_PERIOD milliseconds.
 */
public class MediaPlayerSubtitlesRunnable implements Runnable {
	private static final int SUBTITLES_PERIOD = 100;

	private final VideoViewPatched mVideoView;
	private final ArrayList<MoviesSubtitleItem> mSubtitles;
	private final TextView mTextView;

	public MediaPlayerSubtitlesRunnable(VideoViewPatched videoView, ArrayList<MoviesSubtitleItem> subtitles,
			TextView textView) {
		mVideoView = videoView;
		mSubtitles = (subtitles != null) ? subtitles : new ArrayList<MoviesSubtitleItem>();
		mTextView = textView;
		mTextView.post(this);
	}

	public int getCurrentPosition() {
		return mVideoView.getCurrentPosition();
	}

	@Override
	public void run() {
		int position = getCurrentPosition();
		String text = "";
		for (MoviesSubtitleItem subtitle : mSubtitles) {
			if (subtitle.mStart <= position && position < subtitle.mEnd)
				text = subtitle.mText;
		}
		mTextView.setText(text);
		mTextView.postDelayed(this, SUBTITLES_PERIOD);
	}
}
