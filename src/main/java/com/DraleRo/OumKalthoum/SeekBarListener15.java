/*
 * Turns the user's drags on the seek bar into seeks. A change made by the user seeks the audio
 * service when the owner's playlist is playing, and the time label follows the drag in either
 * case.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            Audio95413

final class SeekBarListener15
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    final Audio95413 owner;

    SeekBarListener15(Audio95413 audio95413)
    {
        owner = audio95413;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Changes set by code, such as the progress tick's setProgress, arrive with flag false and
        // are ignored, so they never feed back into seekTo.
        if (!flag || owner.audioService == null)
        {
            return;
        }
        // When a different playlist is playing, only the label moves and the service's position is
        // left alone.
        if (owner.isPlayingPlaylist())
        {
            owner.audioService.seekTo(i);
        }
        owner.setTimeCurrent(Audio95413.formatTime(i));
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
