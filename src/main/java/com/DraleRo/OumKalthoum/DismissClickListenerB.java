/*
 * Clears showingTrackInfo on Audio95503 when any dialog button is clicked, whatever the value of
 * which, ending the track-info shown state.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DismissClickListenerB implements DialogInterface.OnClickListener {
    final Audio95503 activity;

    DismissClickListenerB(Audio95503 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
