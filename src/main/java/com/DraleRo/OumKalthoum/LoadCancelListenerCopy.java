/*
 * When the dialog is cancelled, clears showingTrackInfo on the Audio95484 activity so its track
 * info counts as hidden.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class LoadCancelListenerCopy implements DialogInterface.OnCancelListener {
	final Audio95484 audio;
	
	LoadCancelListenerCopy(Audio95484 audio) {
		this.audio = audio;
	}
	
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
