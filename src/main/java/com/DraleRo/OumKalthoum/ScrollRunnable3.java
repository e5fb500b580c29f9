/*
 * Scrolls the given ScrollView to x 0 and the Audio95488 trackInfoScrollY offset, reading the
 * offset when it runs, not when it is created.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable
{
	private final Audio95488 audio;
	private final ScrollView view;
	
	ScrollRunnable3(Audio95488 audio, ScrollView scroller)
	{
		this.audio	= audio;
		this.view	= scroller;
	}
	
	@Override
	public final void run()
	{
		this.view.scrollTo(0, this.audio.trackInfoScrollY);
	}
}
