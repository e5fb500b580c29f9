/*
 * Cancelling the dialog clears showingTrackInfo on the shared Audio95476 instance, the same reset
 * a button click performs.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class OnCancelResetListener implements DialogInterface.OnCancelListener {

    final Audio95476 audio;

    OnCancelResetListener(Audio95476 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
