/*
 * Clears showingTrackInfo on Audio95502 when the dialog is cancelled, so the activity stops
 * treating the track-info dialog as shown.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DismissCancelListenerA implements DialogInterface.OnCancelListener {
    final Audio95502 activity;

    DismissCancelListenerA(Audio95502 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
