/*
 * Turns user drags of Audio95474's seek bar into seeks on its audio service and updates of the
 * time label. Touch start and stop do nothing, so every progress step during a drag acts on its
 * own.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

/**
 * Listens for <code>seekBar</code> sliding progress. Helper class for
 * {@link Audio95474}.
 */
final class ProgressSeekListener12 implements SeekBar.OnSeekBarChangeListener {

	final Audio95474 activity;
	
	ProgressSeekListener12(Audio95474 activity) {
		this.activity = activity;
	}
	
	/**
	 * Called on every progress change, including setProgress calls from code such as
	 * ProgressUpdater6, and fromUser is what tells those apart from drags.
	 */
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) { 
		/* Only react to changes made by the user. */
		if(fromUser) {
			/* If we are playing, we set the progress so the user doesn't have to
				wait, but if we are paused just set the text */
			if(activity.audioService != null) {
				// The service only seeks while this playlist is playing; otherwise only the time
				// label moves. Progress serves as both the seek position and the time text, so bar
				// and seek units must match.
				if(activity.isPlayingPlaylist()) {
					activity.audioService.seekTo(progress); 
				}
				activity.setCurrentTime(Audio95474.formatTime(progress));
			}														
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
		//Do nothing
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
		//Do nothing
	}
}
