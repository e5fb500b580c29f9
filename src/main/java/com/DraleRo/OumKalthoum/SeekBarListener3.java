/*
 * Applies user drags on Audio95487's seek bar: it seeks the service and updates the time label.
 * The touch start and stop callbacks do nothing.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
    final Audio95487 audio;

    SeekBarListener3(Audio95487 audio95487)
    {

        super();


        this.audio = audio95487;

	}

	@Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {

        // Changes made by code, not the user, or made while no service is bound, are ignored.
        if(flag && this.audio.audioService != null) {

            boolean flag1;


            flag1 = this.audio.isPlayingThisPlaylist();
            // Seeks only when this playlist is the one playing; the label follows the thumb in
            // both cases, for example 90000 shows TimeFormatter.format(90000).
            if(flag1)
            {
                this.audio.audioService.seekTo(i);
            }
            this.audio.setCurrentTime(TimeFormatter.format(i));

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
