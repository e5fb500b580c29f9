/*
 * The button index is ignored, so any button wired to this listener ends the track-info state the
 * same way. Audio94053TrackInfoCallback sets the flag true again.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog button is pressed, the same as the cancel path.
 */
final class Audio94053OkListener implements DialogInterface.OnClickListener {
	final Audio94053 audio;
	
	Audio94053OkListener(Audio94053 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		this.audio.showingTrackInfo = false;
	}
}
