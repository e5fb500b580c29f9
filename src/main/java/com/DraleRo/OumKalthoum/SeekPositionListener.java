/*
 * Handles seek bar changes on Audio95500. Only changes made by the user are acted on, and only
 * while an audio service is bound.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class SeekPositionListener
    implements SeekBar.OnSeekBarChangeListener
{
    final Audio95500 audio;

    SeekPositionListener(Audio95500 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser)
    {
        if (fromUser && audio.audioService != null)
        {
            // Seeking happens only when our playlist is the one playing, but the time label
            // follows the drag either way.
            if (audio.isPlayingOurPlaylist())
                audio.audioService.seekTo(i);
            audio.setTimeCurrent(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
