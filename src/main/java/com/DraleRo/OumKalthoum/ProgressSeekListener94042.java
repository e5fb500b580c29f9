/*
 * Connects Audio94042's seek bar to its audio service: user drags seek the service and update the
 * elapsed-time text through TimeFormatter.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

/**
 * Holds no state besides the activity, and every check reads the activity's current fields.
 */
final class ProgressSeekListener94042 implements SeekBar.OnSeekBarChangeListener {
	final Audio94042 activity;
	
	ProgressSeekListener94042(Audio94042 activity){
		this.activity = activity;
	}
	
	public void onStartTrackingTouch(SeekBar seekBar) {}	
	public void onStopTrackingTouch(SeekBar seekBar) {}
	
	/**
	 * Only user drags act. The service seeks only while the playlist is active, but the time label
	 * follows the thumb either way.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// A null audioService means no bound service, and then the label stays where it was.
		if (fromUser && activity.audioService != null)
        {
            if (activity.isPlaylistActive()){
            	activity.audioService.seekTo(progress);
            }
            // progress is passed to TimeFormatter unchanged, so the bar's range must be in the
            // units format expects.
            activity.setCurrentTime(TimeFormatter.format(progress));
        }		
	}
}
