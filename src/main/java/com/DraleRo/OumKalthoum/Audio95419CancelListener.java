/*
 * Dialog cancel handler that clears the Audio95419 showingTrackInfo flag, so the track info dialog
 * is no longer marked as shown.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class Audio95419CancelListener implements DialogInterface.OnCancelListener {
    final Audio95419 audio;

    Audio95419CancelListener(Audio95419 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
