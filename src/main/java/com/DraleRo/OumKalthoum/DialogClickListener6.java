/*
 * Clears the owner's showingTrackInfo flag when any dialog button is clicked, whichever index i is
 * passed.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

@SuppressWarnings("WeakerAccess")
final class DialogClickListener6 implements DialogInterface.OnClickListener
{
	final Audio94043 owner;
	DialogClickListener6(final Audio94043 owner){
		this.owner = owner;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface, final int i) {
		owner.showingTrackInfo = false;
	}
	
}
