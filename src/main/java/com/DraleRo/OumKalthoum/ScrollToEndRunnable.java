/*
 * Scrolls the given ScrollView to x 0 and the Audio94041 activity's saved trackInfoScrollY, not to
 * the content's end.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable {	
	final Audio94041 activity;	
	final ScrollView scrollView;
	
	ScrollToEndRunnable(Audio94041 activity, ScrollView scrollView){
		this.activity = activity;
		this.scrollView = scrollView;		
	}
	
	public void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);		
	}	
}
