/*
 * Dialog button handler that clears showingTrackInfo on Audio95498 for any button pressed, since
 * which is ignored.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {
    final Audio95498 owner;

    DismissClickListener2(Audio95498 audio) {
        this.owner = audio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.owner.showingTrackInfo = false;
    }
}
