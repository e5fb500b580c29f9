/*
 * Clears the owning activity's showingTrackInfo flag when the dialog it is attached to is
 * cancelled, for example by the back key.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class Audio95490CancelListener
implements DialogInterface.OnCancelListener {
    final Audio95490 activity;

    Audio95490CancelListener(Audio95490 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
