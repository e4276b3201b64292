/*
 * Parcelable creator that rebuilds SlidingPanel.SavedState through its Parcel constructor and
 * makes typed arrays of it.
 */
package com.mivorio.dev27966.app213222;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SlidingPanel.SavedState from a parcel.
 */
final class SavedStateCreator implements Parcelable.Creator<SlidingPanel.SavedState> {
	@Override
	public final SlidingPanel.SavedState createFromParcel(Parcel in) {
		return new SlidingPanel.SavedState(in);
	}

	@Override
	public final SlidingPanel.SavedState[] newArray(int size) {
		// Returns an array of the requested size whose elements are all null.
		return new SlidingPanel.SavedState[size];
	}
}
