/*
 * Clears the owner's showingTrackInfo flag whenever the dialog is cancelled, for example by the
 * back key.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

@SuppressWarnings("WeakerAccess")
final class DialogCancelListener7 implements DialogInterface.OnCancelListener
{
	final Audio94043 owner;
	DialogCancelListener7(final Audio94043 owner){
		this.owner = owner;
	}

	@Override
	public final void onCancel(final DialogInterface dialogInterface) {
		owner.showingTrackInfo = false;
	}	
}
