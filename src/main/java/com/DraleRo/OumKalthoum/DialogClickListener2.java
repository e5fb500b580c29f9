/*
 * A press on any dialog button, whichever one, clears showingTrackInfo on Audio95496, so the
 * screen no longer treats its track info as shown.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
    final Audio95496 audio;

    DialogClickListener2(Audio95496 audio95496) {
        this.audio = audio95496;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.audio.showingTrackInfo = false;
    }
}
