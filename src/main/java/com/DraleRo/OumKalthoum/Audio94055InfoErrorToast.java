package com.DraleRo.OumKalthoum;

import android.widget.Toast;

/**
 * Shows a toast on the UI thread when track info lookup fails.
 */
final class Audio94055InfoErrorToast implements Runnable {
	private final Audio94055 audio;
	
	Audio94055InfoErrorToast(Audio94055 a) {
		audio = a;
	}
	
	@Override
	public final void run() {
		// Dialog 3 is removed before the toast, so it does not stay up after a failed lookup.
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
