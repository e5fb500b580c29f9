/*
 * When the dialog is cancelled, for example with the back key, this clears showingTrackInfo on
 * Audio95497, so the screen stops treating its track info as shown.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio95497 audio;

    DialogCancelListenerAlt(Audio95497 audio95497) {
        this.audio = audio95497;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
