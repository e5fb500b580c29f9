/*
 * Clears showingTrackInfo on Audio95503 when the dialog is cancelled, so the activity stops
 * treating the track-info dialog as shown.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DismissCancelListenerB implements DialogInterface.OnCancelListener {
    final Audio95503 activity;

    DismissCancelListenerB(Audio95503 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
