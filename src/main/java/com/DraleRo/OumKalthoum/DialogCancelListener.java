/*
 * Clears the showingTrackInfo flag on the Audio95488 when the dialog it listens to is cancelled.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
	private final Audio95488 audio;
	
	DialogCancelListener(Audio95488 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		this.audio.showingTrackInfo = false;
	}
}
