/*
 * Sets the activity's showingTrackInfo flag to false when a button of the dialog is clicked. The
 * which argument is never read, so any button clears the flag.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * The OK button path; pairs with the cancel listener so both ways out clear the flag.
 */
final class PlayerDialogOkListener implements DialogInterface.OnClickListener {
    final Audio95428 activity;

    PlayerDialogOkListener(Audio95428 audio95428) {
        this.activity = audio95428;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.showingTrackInfo = false;
    }
}
