/*
 * Clears trackInfoShowing when any button of the dialog it listens to is pressed; which button it
 * was is ignored.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class PlayerDialogClickListener implements DialogInterface.OnClickListener {
    final Audio94056 activity;

    PlayerDialogClickListener(final Audio94056 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.trackInfoShowing = false;
    }
}
