package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, for example with Back or an outside tap.
 */
final class ResetPlayingOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio95492 audio;

    ResetPlayingOnCancelListener(Audio95492 act) {
        this.audio = act;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
