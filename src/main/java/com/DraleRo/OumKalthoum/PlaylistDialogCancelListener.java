/*
 * When the dialog it is attached to is cancelled, clears the activity's showingTrackInfo flag, the
 * same flag PlaylistDialogOkListener clears on a click.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class PlaylistDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio95472 activity;

    PlaylistDialogCancelListener(Audio95472 audio95472) {
        this.activity = audio95472;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
