/*
 * Toggles currentTimeView between visible and invisible on each run, using loadingFlag as the
 * phase; nothing happens while currentTimeView is null.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnable17 implements Runnable {

	/** Reference to parent player class */
	private final Audio94045 player;

	BlinkRunnable17(final Audio94045 player) {
		this.player = player;
	}

	@Override
	public final void run () {
		if (player.currentTimeView != null) {
			if (player.loadingFlag) {
				player.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				player.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// The flag flips after it is applied, so successive runs alternate.
			player.loadingFlag = !player.loadingFlag;
		}
	}

	}
