/*
 * Cancel handler that only clears showingTrackInfo on Audio95498, so a cancelled dialog marks
 * track info as no longer shown.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class LoadCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio95498 owner;

    LoadCancelListener3(Audio95498 audio) {
        this.owner = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        this.owner.showingTrackInfo = false;
    }
}
