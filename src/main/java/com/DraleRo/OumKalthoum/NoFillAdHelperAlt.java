/*
 * Same as NoFillAdHelper: it is never available, returns false for every view or container bind,
 * and reports placeholder id 0.
 */
package com.DraleRo.OumKalthoum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoFillAdHelperAlt extends AdBase {

	@Override
	protected final boolean isAvailable() {
		return false;
	}

	@Override
	protected final boolean bindView(final Activity activity, final View adView) {
		return false;
	}

	@Override
	protected final int getPlaceholderId() {
		return 0;
	}

	@Override
	public final boolean bindContainer(final Activity activity, final ViewGroup container, final AdContainer holder) {
		return false;
	}
}
