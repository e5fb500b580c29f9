/*
 * Cancelling the dialog this is attached to clears showingTrackInfo on the activity, and does
 * nothing else.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class ClearLoadingOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio95494 audio;

    ClearLoadingOnCancelListener(Audio95494 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
