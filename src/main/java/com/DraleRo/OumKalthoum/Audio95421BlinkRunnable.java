/*
 * Each run toggles the owner's current-time label between visible and invisible, using the owner's
 * seekingActive flag as the blink phase; it never reposts itself, so the blinking lasts only as
 * long as something keeps scheduling it.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class Audio95421BlinkRunnable implements Runnable {
	final Audio95421 owner;

	Audio95421BlinkRunnable(Audio95421 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Each run shows or hides the time label by the flag, then flips it, so repeated runs make
		// it blink.
		boolean next = false;
		// With no label, nothing changes and the flag is not flipped either.
		if (this.owner.timeCurrentView != null) {
			if (this.owner.seekingActive) {
				this.owner.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				this.owner.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			Audio95421 activity = this.owner;
			if (!activity.seekingActive) {
				next = true;
			}

			activity.seekingActive = next;
		}

	}
}
