/*
 * Cancel listener for Audio94051's track info dialog; its only effect is resetting the flag the
 * activity keeps for that dialog.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, for example with the back key.
 */
final class InfoDialogCancelListener implements DialogInterface.OnCancelListener {
	final Audio94051 audio;

	InfoDialogCancelListener(Audio94051 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.audio.showingTrackInfo = false;
	}
}
