/*
 * Clears the owning activity's showingTrackInfo flag when the dialog it is attached to is
 * cancelled, for example by the back key.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class Audio95489CancelListener
implements DialogInterface.OnCancelListener {
    final Audio95489 activity;

    Audio95489CancelListener(Audio95489 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
