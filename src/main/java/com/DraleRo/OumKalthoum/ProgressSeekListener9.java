/*
 * Applies user drags of the seek bar to playback while audio.audioService is bound; changes not
 * made by the user are ignored.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekListener9 implements SeekBar.OnSeekBarChangeListener
{
    final Audio95414 audio;
    
    ProgressSeekListener9(Audio95414 audio95414)
    {
        audio = audio95414;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        if(fromUser && (audio.audioService != null)) {
            // Seeking applies only to the playlist being played, but the time label tracks the
            // thumb in any case.
            if(audio.isPlayingThisPlaylist())
                audio.audioService.seekTo(progress);
            audio.setCurrentTime(TimeFormatter.format(progress));
        }   
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
