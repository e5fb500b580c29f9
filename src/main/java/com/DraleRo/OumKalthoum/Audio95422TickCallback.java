/*
 * Blinks the elapsed-time label of an Audio95422 screen. Each run applies the owner's pendingFlag
 * as the label's visibility and stores the opposite value for the next run.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class Audio95422TickCallback implements Runnable {
	final Audio95422 owner;

	Audio95422TickCallback(Audio95422 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Each run shows or hides the time label by pendingFlag and then flips the flag, so
		// repeated runs blink it.
		boolean next = false;
		if (this.owner.currentTimeView != null) {
			if (this.owner.pendingFlag) {
				this.owner.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the label's layout space, so neighbouring views do not shift
				// while it blinks.
				this.owner.currentTimeView.setVisibility(View.INVISIBLE);
			}

			Audio95422 activity = this.owner;
			if (!activity.pendingFlag) {
				next = true;
			}

			activity.pendingFlag = next;
		}
	}
}
