/*
 * Clears the owning activity's showingTrackInfo flag when any button of the dialog it is attached
 * to is pressed, whichever button was used.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class Audio95490ClickListener
implements DialogInterface.OnClickListener {
    final Audio95490 activity;

    Audio95490ClickListener(Audio95490 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.showingTrackInfo = false;
    }
}
