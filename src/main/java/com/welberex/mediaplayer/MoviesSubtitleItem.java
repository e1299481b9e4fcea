/*
 * A subtitle line with the start and end times, in milliseconds, between which it is shown, made
 * Parcelable so it can be written to a Parcel and rebuilt from one.
 */
package com.welberex.mediaplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A subtitle and the span of the movie, in milliseconds, that shows it.
 */
public class MoviesSubtitleItem implements Parcelable {
	public final int mStart;
	public final int mEnd;
	public final String mText;

	public MoviesSubtitleItem(int start, int end, String text) {
		mStart = start;
		mEnd = end;
		mText = text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The fields go out as start, end, then text, and createFromParcel reads them back in that
		// same order, so the two methods must change together.
		out.writeInt(mStart);
		out.writeInt(mEnd);
		out.writeString(mText);
	}

	public static final Parcelable.Creator<MoviesSubtitleItem> CREATOR = new Parcelable.Creator<MoviesSubtitleItem>() {
		@Override
		public MoviesSubtitleItem createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the reads run start, end, text, matching
			// writeToParcel.
			return new MoviesSubtitleItem(in.readInt(), in.readInt(), in.readString());
		}

		@Override
		public MoviesSubtitleItem[] newArray(int size) {
			return new MoviesSubtitleItem[size];
		}
	};
}
