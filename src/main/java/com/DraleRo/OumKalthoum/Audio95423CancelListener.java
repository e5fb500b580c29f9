/*
 * Handles cancelling the Audio95423 track-info dialog, for example with the back key. It only
 * resets the activity's showingTrackInfo flag.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class Audio95423CancelListener
implements DialogInterface.OnCancelListener {
    final Audio95423 audio;

    Audio95423CancelListener(Audio95423 audio) {
        this.audio = audio;
    }

    /**
     * Cancelling the info dialog clears showingTrackInfo.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
