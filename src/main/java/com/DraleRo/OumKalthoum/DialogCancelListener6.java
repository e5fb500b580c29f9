package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Handles cancellation of the info dialog.
 * Just clears the showingTrackInfo flag.
 */
final class DialogCancelListener6 implements DialogInterface.OnCancelListener {

    final Audio94035 owner;

    DialogCancelListener6(Audio94035 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // The track info fields are left filled; only the flag marks the dialog as closed.
        this.owner.showingTrackInfo = false;
    }
}
