/*
 * Clears Audio95501's infoDialogShown flag when the dialog is cancelled, such as by the back key.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener {
    final Audio95501 audio;

    DialogCancelListener5(Audio95501 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.infoDialogShown = false;
    }
}
