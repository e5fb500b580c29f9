/*
 * Dialog cancel handler that clears the Audio95420 showingTrackInfo flag, so the track info dialog
 * is no longer marked as shown.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class Audio95420CancelListener implements DialogInterface.OnCancelListener {
    final Audio95420 audio;

    Audio95420CancelListener(Audio95420 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
