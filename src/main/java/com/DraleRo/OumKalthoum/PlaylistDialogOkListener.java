/*
 * Clears the activity's showingTrackInfo flag on a click of any dialog button, since the which
 * argument is ignored.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class PlaylistDialogOkListener implements DialogInterface.OnClickListener {
    final Audio95472 activity;

    PlaylistDialogOkListener(Audio95472 audio95472) {
        this.activity = audio95472;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.showingTrackInfo = false;
    }
}
