/*
 * Makes the owner's current-time view blink: each run shows it when interacting is true, hides it
 * otherwise, then flips the flag, so successive runs alternate.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

@SuppressWarnings("WeakerAccess")
final class BlinkRunnable16 implements Runnable
{
	final Audio94043 owner;
	BlinkRunnable16(final Audio94043 owner){
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		// With no view, nothing changes and the flag is not flipped.
		if (owner.currentTimeView != null)
		{
			if (owner.interacting) {
				owner.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				owner.currentTimeView.setVisibility(View.INVISIBLE);
			}
			owner.interacting = (!owner.interacting) ? true : false;
		}
	}
	
}
