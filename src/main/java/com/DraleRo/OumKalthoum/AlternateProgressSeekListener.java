/*
 * Turns seek bar drags into playback seeks. Only changes made by the user are handled, and only
 * while audio.audioService is bound; programmatic progress updates pass through untouched.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class AlternateProgressSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio95415 audio;
    
    AlternateProgressSeekListener(Audio95415 activity)
    {
        audio = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        if(fromUser && (audio.audioService != null)) {
            // The seek happens only for the playlist being played, but the time label follows the
            // thumb either way.
            if(audio.isPlayingThisPlaylist())
                audio.audioService.seekTo(progress);
            audio.setCurrentTime(TimeFormatter.format(progress));
        }   
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {}
}
