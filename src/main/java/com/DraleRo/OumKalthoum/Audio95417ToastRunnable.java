package com.DraleRo.OumKalthoum;

import android.widget.Toast;

/**
 * Removes dialog 3, then tells the user that the track info could not be got.
 */
final class Audio95417ToastRunnable implements Runnable {
	// The outer activity containing all the dialog elements
	final Audio95417 audio;

	// Default constructor
	Audio95417ToastRunnable(Audio95417 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast tst = Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		tst.show();
	}
}
