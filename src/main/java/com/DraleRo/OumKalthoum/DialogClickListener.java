/*
 * Clears the showingTrackInfo flag on the Audio95488 for any button clicked in the dialog,
 * whatever the index.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{
	private final Audio95488 audio;
	
	DialogClickListener(Audio95488 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int item)
	{
		this.audio.showingTrackInfo = false;
	}
}
