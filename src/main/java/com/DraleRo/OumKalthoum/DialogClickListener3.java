/*
 * Clears Audio95501's infoDialogShown flag when any dialog button is pressed; which button, given
 * by which, makes no difference.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {
    final Audio95501 audio;

    DialogClickListener3(Audio95501 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.infoDialogShown = false;
    }
}
