package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

// Scrolls the track info to the last scroll position
final class AltScrollToPositionTask implements Runnable {
	final Audio94037 activity;
	final ScrollView scrollView;
	
	AltScrollToPositionTask(Audio94037 player, ScrollView scrollView) {
		this.activity = player;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		// Only the vertical offset is restored. Horizontal scroll is always reset to 0.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
