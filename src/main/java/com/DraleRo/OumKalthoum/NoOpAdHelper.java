/*
 * An ad helper whose four overrides all do nothing: it reports ads as disabled and a height of
 * zero, and returns false for both showing and attaching an ad.
 */
package com.DraleRo.OumKalthoum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdHelper extends AdBase {

	@Override
	protected final boolean isEnabled() {
		return false;
	}

	@Override
	protected final int getAdHeight() {
		return 0;
	}
	
	@Override
	public final boolean showAd(
		Activity activity, 
		ViewGroup adView, 
		AdContainer adContainer
	) {
		return false;
	}

	@Override
	protected final boolean attachToView(Activity activity, View view) {
		return false;
	}
}
