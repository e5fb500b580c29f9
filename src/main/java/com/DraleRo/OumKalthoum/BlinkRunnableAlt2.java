/*
 * Makes the owner's current-time view blink: each run shows it when loadingInfo is true, hides it
 * otherwise, then flips the flag, so successive runs alternate.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

@SuppressWarnings("WeakerAccess")
final class BlinkRunnableAlt2 implements Runnable
{
	final Audio94044 owner;
	BlinkRunnableAlt2(final Audio94044 owner){
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		// With no view, nothing changes and the flag is not flipped.
		if (owner.currentTimeView != null)
		{
			if (owner.loadingInfo) {
				owner.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				owner.currentTimeView.setVisibility(View.INVISIBLE);
			}
			owner.loadingInfo = (!owner.loadingInfo) ? true : false;
		}
	}
	
}
