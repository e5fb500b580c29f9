/*
 * Holds only its Audio94038. A drag with a bound service always updates the elapsed-time text
 * through TimeFormatter, and also seeks when isPlayingPlaylist is true.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

/**
 * Seeks the playback service when the user drags Audio94038's seek bar.
 */
final class SeekBarListener94038 implements SeekBar.OnSeekBarChangeListener
{
    final Audio94038 activity;

    SeekBarListener94038(final Audio94038 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
    {
        // fromUser filters out the setProgress calls made by SeekBarUpdater94038, which would
        // otherwise seek to the position that was just read.
        if (fromUser && activity.audioService != null)
        {
            // Outside this playlist only the time label follows the drag.
            if (activity.isPlayingPlaylist())
            {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    /**
     * Touch start and stop do nothing, so every progress step during a drag seeks on its own.
     */
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar)
    {
    }
}
