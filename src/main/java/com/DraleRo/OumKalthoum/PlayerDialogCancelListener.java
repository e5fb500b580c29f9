/*
 * Clears trackInfoShowing when the dialog it listens to is cancelled, for example with the back
 * key.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class PlayerDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio94056 activity;

    PlayerDialogCancelListener(final Audio94056 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.trackInfoShowing = false;
    }
}
