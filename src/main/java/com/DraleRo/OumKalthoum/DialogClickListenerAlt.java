/*
 * A press on any dialog button, whichever one, clears showingTrackInfo on Audio95497, so the
 * screen no longer treats its track info as shown.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogClickListenerAlt implements DialogInterface.OnClickListener {
    final Audio95497 audio;

    DialogClickListenerAlt(Audio95497 audio95497) {
        this.audio = audio95497;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.audio.showingTrackInfo = false;
    }
}
