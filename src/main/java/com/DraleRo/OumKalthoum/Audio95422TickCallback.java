package com.DraleRo.OumKalthoum;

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
				this.owner.currentTimeView.setVisibility(0);
			} else {
				this.owner.currentTimeView.setVisibility(4);
			}

			Audio95422 activity = this.owner;
			if (!activity.pendingFlag) {
				next = true;
			}

			activity.pendingFlag = next;
		}
	}
}
