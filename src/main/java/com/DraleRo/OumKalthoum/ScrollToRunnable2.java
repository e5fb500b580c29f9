package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

@SuppressWarnings("WeakerAccess")
final class ScrollToRunnable2 implements Runnable
{
	final Audio94043 owner;
	final ScrollView view;
	ScrollToRunnable2(final Audio94043 owner, final ScrollView view)
	{
		this.owner = owner;
		this.view = view;
	}

	@Override
	public final void run()
	{
		// Restores the saved vertical offset; the horizontal offset is always set to 0.
		view.scrollTo(0, owner.trackInfoScrollY);	
	}
	
}
