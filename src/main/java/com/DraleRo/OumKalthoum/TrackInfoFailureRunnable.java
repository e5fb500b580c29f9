/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class TrackInfoFailureRunnable implements Runnable {
	final Audio95483 audio;
	
	TrackInfoFailureRunnable(Audio95483 audio) {
		this.audio = audio;
	}
	
	public final void run() {
		audio.removeDialog(3);
		
		Toast.makeText(
			audio, 
			R.string.unable_to_get_track_info, 
			Toast.LENGTH_LONG
		).show();
	}
}
