/*
 * Parcelable creator that rebuilds a SlidingPanel.SavedState from a parcel and allocates arrays of
 * that type for the framework.
 */
package com.DraleRo.OumKalthoum;

import android.os.Parcel;
import android.os.Parcelable;

final class SlidingPanelSavedStateCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(final Parcel parcel) {
		return new SlidingPanel.SavedState(parcel, (byte) 0);
	}

	@Override
	public final Object[] newArray(final int size) {
		return new SlidingPanel.SavedState[size];
	}
}
