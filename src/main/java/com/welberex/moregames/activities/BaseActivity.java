/*
 * Common base for the more-games screens. It opens and closes each screen's Flurry session across
 * create, restart and stop, and it builds two error dialogs, one for a lost server connection and
 * one for no internet. Offline mode and a shared observable are static, so every screen sees the
 * same state. Both dialogs use one inflated layout: the negative button finishes the screen, the
 * offline button turns on offline mode, and the positive button either retries through a subclass
 * listener or opens the wireless settings. Dialogs are built only while offline mode is off.
 */
package com.welberex.moregames.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welberex.core.entity.BaseGameInfo;
import com.welberex.core.utils.ImageCache;
import com.welberex.moregames.R;
import com.welberex.moregames.utils.ApplicationParams;
import com.welberex.moregames.utils.GamesListenerFactory;
import com.flurry.android.FlurryAgent;

import java.io.Serializable;
import java.util.Observable;

public abstract class BaseActivity extends Activity {

	private static final String TAG = "BASE_ACTIVITY";
	
	private ImageButton mImageButton;
	protected int SCREENLAYOUT_SIZE;
	protected AlertDialog mDialog;
	protected static boolean mOfflineMode;
	protected static boolean isClosing;
	/**
	 * Static, so one observable is shared by every screen in the process.
	 */
	protected static GameObservable mObservable = new GameObservable();
	
	public static final String ERROR = "error";
	protected static final String PROCESSED_GAMES = "processed_games";
	
	public static final int SERVER_CONNECTION_ERROR_DIALOG_ID = 1;
	public static final int INTERNET_ERROR_DIALOG_ID = 2;

	/**
	 * Exposes Observable's protected setChanged; notifyObservers does nothing unless setChanged
	 * has been called first.
	 */
	public static class GameObservable extends Observable implements Serializable {

		private static final long serialVersionUID = -3873506249406417904L;
		
		public void setGameObservableChanged() {
			setChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "ON_CREATE");
		// Keeps only the size bits of screenLayout, for example SCREENLAYOUT_SIZE_LARGE.
		SCREENLAYOUT_SIZE = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		FlurryAgent.onStartSession(this, ApplicationParams.getFlurryKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The session closed in onStop is reopened here, because onCreate does not run again when
		// a stopped screen comes back.
		FlurryAgent.onStartSession(this, ApplicationParams.getFlurryKey());
	}

	@Override
	protected void onResume() {
		super.onResume();
		prepareBackBtn();
		ImageCache.setCacheEnabled(true);
	}
	
	private void prepareBackBtn(){
		if (mImageButton == null) {
			mImageButton = null;
			if (mImageButton != null) {
				mImageButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						FlurryAgent.logEvent("Back", true);
						finish();
					}});
			}
		}		
	}

	/**
	 * True only if the game has at least one screenshot and every screenshot is in the image
	 * cache; an empty list gives false.
	 */
	protected boolean hasAllScreensInCache(BaseGameInfo game){
		if (!game.getScreenshots().isEmpty()){
			for (String scr : game.getScreenshots()){
				if (ImageCache.get(scr) == null)
					return false;
			}
		}else
			return false;
		
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// In offline mode no error dialog is built, and the superclass handles every id.
		if (!isOfflineMode())
			switch (id) {
			case SERVER_CONNECTION_ERROR_DIALOG_ID:
				return getServerErrorDlg();
			case INTERNET_ERROR_DIALOG_ID:
				return getInternetErrorDlg();
			default:
				return super.onCreateDialog(id);
			}
		else 
			return super.onCreateDialog(id);
	}

	private View initDlg() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The root found by err_layout only supplies layout parameters; the inflated view is not
		// attached to it.
		View layout = inflater.inflate(R.layout.err_dialog,
				findViewById(R.id.err_layout));
		TextView exit = layout.findViewById(R.id.err_neg);
		TextView offline = layout.findViewById(R.id.err_offline);
		exit.setText(getResources().getString(R.string.back));
		exit.setOnClickListener(getExitBtnListener());
		// The offline button is made visible and wired for both dialogs, so each one offers to
		// switch to offline mode.
		offline.setVisibility(View.VISIBLE);
		offline.setText(getResources().getString(R.string.offline_mode));
		offline.setOnClickListener(getOfflineModeListener());
		return layout;
	}
	
	protected View.OnClickListener getExitBtnListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Exit Event", true);
				// Static and set before finish, so other screens can see that the user chose to
				// exit.
				isClosing = true;
				finish();
			}
		};
	}

	private AlertDialog getServerErrorDlg() {
		View layout = initDlg();
		TextView title = layout.findViewById(R.id.err_title);
		TextView retry = layout.findViewById(R.id.err_pos);
		title.setText(getResources().getString(R.string.serv_not_responding));
		retry.setText(getResources().getString(R.string.retry));
		retry.setOnClickListener(getRetryBtnListener());
		return getDialog(layout);
	}

	private AlertDialog getDialog(View layout) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setView(layout);
		// Not cancelable, so the dialog closes only through one of its buttons.
		mBuilder.setCancelable(false);
		mBuilder.setInverseBackgroundForced(true);
		// Kept in mDialog so the offline listener can close it.
		mDialog = mBuilder.create();
		mDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		return mDialog;
	}

	protected View.OnClickListener getOfflineModeListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Enable offline mode");
				setOfflineMode(true);
				// Closes the most recently built dialog, the one held in mDialog.
				mDialog.cancel();
			}
		};
	}

	private AlertDialog getInternetErrorDlg() {
		View layout = initDlg();
		TextView title = layout.findViewById(R.id.err_title);
		TextView checkSettings = layout.findViewById(R.id.err_pos);
		title.setText(getResources().getString(R.string.no_internet_title));
		checkSettings.setText(getResources().getString(
				R.string.no_internet_settings));
		checkSettings.setOnClickListener(getCheckSettingsBtnListener());
		return getDialog(layout);
	}

	protected View.OnClickListener getCheckSettingsBtnListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(
						Settings.ACTION_WIRELESS_SETTINGS));
				// This screen finishes while the system settings screen opens.
				finish();
			}
		};
	}
	
	/**
	 * Subclasses decide what retrying the server connection means.
	 */
	protected abstract View.OnClickListener getRetryBtnListener();
	
	public static void notifyObservers(){
		// setChanged must come right before notifyObservers, or the observers are not called.
		mObservable.setGameObservableChanged();
		mObservable.notifyObservers();
	}
	
	public static boolean isOfflineMode() {
		return mOfflineMode;
	}
	
	public static void setOfflineMode(boolean offlineMode) {
		// Turning offline mode off re-enables the image cache; turning it on leaves the cache as
		// it is.
		if (!offlineMode)
			ImageCache.setCacheEnabled(true);
		
		mOfflineMode = offlineMode;
		Log.i(TAG, "Offline mode: " + offlineMode);
	}
	
	public void titleBarBackClicked(View view) {
		FlurryAgent.logEvent("Back", true);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		FlurryAgent.logEvent("Back", true);
		// The event is logged before the superclass handles the key, which usually finishes the
		// screen.
		super.onBackPressed();
	}
	
	public void initBtns(){
		Button facebookBtn = findViewById(R.id.facebook_top);
		Button twitterBtn = findViewById(R.id.twitter_top);
		facebookBtn.setOnClickListener(GamesListenerFactory.getSocialNetworkGroupBtnClickListener(this, ApplicationParams.getFacebookGroup()));
		twitterBtn.setOnClickListener(GamesListenerFactory.getSocialNetworkGroupBtnClickListener(this, ApplicationParams.getTwitterGroup()));
	}
}
