/*
 * Plays a byte range of an open file on this view's surface through one MediaPlayer, which each
 * setDataSource call replaces. The surface holder and the completion listener live in fields so
 * that whichever comes second still meets the other. setDataSource gives both to a new player, and
 * surfaceCreated attaches the display to a player that already exists. Every control does nothing
 * while there is no player. The player is released when the view leaves its window.
 */
package com.welberex.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * A video view that plays a region (offset and length) of an open file, at a given volume.
 */
public class VideoViewPatched extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "VideoViewPatched";

	private MediaPlayer mPlayer = null;
	private MediaPlayer.OnCompletionListener mOnCompletionListener = null;
	private SurfaceHolder mSurfaceHolder = null;

	public VideoViewPatched(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
		if (mPlayer != null)
			mPlayer.setOnCompletionListener(listener);
	}

	public void setDataSource(FileDescriptor fd, long offset, long length) {
		// The old player is released before the new one is made, so this view holds at most one.
		release();
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(mOnCompletionListener);
		try {
			mPlayer.setDataSource(fd, offset, length);
			// mSurfaceHolder is still null if the surface is not yet created; surfaceCreated sets
			// the display later.
			mPlayer.setDisplay(mSurfaceHolder);
			mPlayer.prepare();
		} catch (IOException e) {
			Log.e(TAG, "Cannot play: " + e);
			// A failed load leaves mPlayer null, so start, seekTo and the others become no-ops and
			// getCurrentPosition reports 0.
			release();
		}
	}

	public void setVolume(float volume) {
		if (mPlayer != null)
			mPlayer.setVolume(volume, volume);
	}

	public void start() {
		if (mPlayer != null)
			mPlayer.start();
	}

	public void pause() {
		if (mPlayer != null && mPlayer.isPlaying())
			mPlayer.pause();
	}

	public void seekTo(int position) {
		if (mPlayer != null)
			mPlayer.seekTo(position);
	}

	public int getCurrentPosition() {
		return (mPlayer != null) ? mPlayer.getCurrentPosition() : 0;
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mPlayer != null)
			mPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
		if (mPlayer != null)
			mPlayer.setDisplay(null);
	}

	@Override
	protected void onDetachedFromWindow() {
		release();
		super.onDetachedFromWindow();
	}
}
