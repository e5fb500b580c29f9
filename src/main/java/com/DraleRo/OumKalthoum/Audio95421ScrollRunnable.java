/*
 * Scrolls a given ScrollView to the owner's saved trackInfoScrollY, reading the field when it runs
 * rather than when it is built, so later changes to the offset still apply.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class Audio95421ScrollRunnable implements Runnable {
	final Audio95421 owner;
	final ScrollView view;

	Audio95421ScrollRunnable(Audio95421 owner, ScrollView view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public final void run() {
		// Restores the saved vertical offset; horizontal scroll always returns to 0.
		this.view.scrollTo(0, this.owner.trackInfoScrollY);
	}
}
