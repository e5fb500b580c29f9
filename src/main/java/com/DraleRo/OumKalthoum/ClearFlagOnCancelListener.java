package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling the track-info dialog clears showingTrackInfo.
 */
final class ClearFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio95415 audio;

    ClearFlagOnCancelListener(Audio95415 audio) {
        this.audio = audio;

    }

    public final void onCancel(DialogInterface dialoginterface) {
        audio.showingTrackInfo = false;
    }
}
