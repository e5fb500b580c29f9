/*
 * Handles the button on the Audio95423 track-info dialog. It only clears showingTrackInfo; the
 * AlertDialog closes itself after the click.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class Audio95423DismissListener
implements DialogInterface.OnClickListener {
    final Audio95423 audio;

    Audio95423DismissListener(Audio95423 audio) {
        this.audio = audio;
    }

    /**
     * The button clears the same flag, so either way of closing leaves it false.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
