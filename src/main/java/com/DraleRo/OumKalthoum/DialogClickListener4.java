package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Handles a button click on the info dialog.
 * Just clears the showingTrackInfo flag.
 */
final class DialogClickListener4 implements DialogInterface.OnClickListener {

    final Audio94035 owner;

    DialogClickListener4(Audio94035 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        // The button id is never inspected, so every button clears the flag the same way.
        this.owner.showingTrackInfo = false;
    }
}
