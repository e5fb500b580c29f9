/*
 * When the dialog is cancelled, for example with the back key, this clears showingTrackInfo on
 * Audio95496, so the screen stops treating its track info as shown.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
    final Audio95496 audio;

    DialogCancelListener4(Audio95496 audio95496) {
        this.audio = audio95496;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
