package com.welberex;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Finds the game's pack files, in the folder they are downloaded to or among the app's assets, and
 * picks the data resolution that suits the screen.
 */
public class PackFilesManager {
	private static final String TAG = "PackFilesManager";
	/** ETC1 is the texture compression every GLES2 device has. */
	private static final String TEXTURES_NAME = "etc";

	private Context mContext = null;
	private int mDataResolution = 0;

	public static File GetPacksFolder(Context context) {
		File folder = context.getExternalFilesDir(null);
		return (folder != null) ? folder : context.getFilesDir();
	}

	public void Init(Context context) {
		mContext = context;
	}

	/**
	 * Picks the smallest resolution that covers the screen's longer side, else the largest; false
	 * when the app lists none.
	 */
	public boolean SetUpAndCheckResolutions(Activity activity) {
		int[] resolutions = ResValuesManager.getResolutions(activity);
		if (resolutions == null || resolutions.length == 0)
			return false;

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screen = Math.max(metrics.widthPixels, metrics.heightPixels);

		int best = 0;
		int largest = 0;
		for (int resolution : resolutions) {
			largest = Math.max(largest, resolution);
			if (resolution >= screen && (best == 0 || resolution < best))
				best = resolution;
		}
		mDataResolution = (best != 0) ? best : largest;
		Log.d(TAG, "Data resolution " + mDataResolution + " for screen " + screen);
		return true;
	}

	public int GetDataResolution() {
		return mDataResolution;
	}

	public String GetTexturesName() {
		return TEXTURES_NAME;
	}

	/**
	 * The pack from the download folder, else (unless downloadedOnly) from the app's assets; null
	 * when it is in neither.
	 */
	public AssetFileDescriptor GetAssetFileDescriptorByName(String name, boolean downloadedOnly) {
		File pack = new File(GetPacksFolder(mContext), name);
		try {
			if (pack.isFile())
				return new AssetFileDescriptor(ParcelFileDescriptor.open(pack, ParcelFileDescriptor.MODE_READ_ONLY),
						0, pack.length());
			if (!downloadedOnly)
				return mContext.getAssets().openFd(name);
		} catch (IOException e) {
			Log.w(TAG, "No pack " + name + ": " + e);
		}
		return null;
	}
}
