package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button click, whichever button was pressed.
 */
final class ResetPlayingOnClickListener implements DialogInterface.OnClickListener {
    final Audio95492 audio;

    ResetPlayingOnClickListener(Audio95492 act) {
        this.audio = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
