/*
 * Scrolls the given ScrollView to x 0 and the Audio94042 activity's saved trackInfoScrollY.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollRestoreRunnable implements Runnable {	
	final Audio94042 activity;	
	final ScrollView scrollView;
	
	ScrollRestoreRunnable(Audio94042 activity, ScrollView scrollView){
		this.activity = activity;
		this.scrollView = scrollView;		
	}
	
	public void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);		
	}	
}
