/*
 * Any button click on the dialog, whatever its which value, clears showingTrackInfo on the
 * Audio95476 instance.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class OnClickResetListener implements DialogInterface.OnClickListener {
    final Audio95476 audio;

    OnClickResetListener(Audio95476 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
