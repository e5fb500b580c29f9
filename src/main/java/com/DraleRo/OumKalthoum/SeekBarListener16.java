/*
 * Acts only on seek bar changes the user makes; programmatic changes are ignored. With a service
 * present, it seeks only when isPlayingThisPlaylist is true, but it always updates the shown time.
 * Touch start and stop do nothing.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class SeekBarListener16 implements SeekBar.OnSeekBarChangeListener {
    final Audio95416 audio;

    SeekBarListener16(Audio95416 audio) {
        this.audio = audio;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        if (flag) {
            if (audio.audioService != null) {
                if (audio.isPlayingThisPlaylist())
                    audio.audioService.seekTo(i);
                audio.setCurrentTime(TimeFormatter.format(i));
            }
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
