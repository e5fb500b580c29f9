package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Stops an in-flight track-info load when its dialog is cancelled.
 */
final class PlaylistLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio95472 activity;

    PlaylistLoadCancelListener(Audio95472 audio95472) {
        this.activity = audio95472;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no task nothing is reset, and dialog 3 is left to the dialog itself.
        if (this.activity.trackInfoTask != null) {
            // True lets the running thread be interrupted, not just skip its result.
            this.activity.trackInfoTask.cancel(true);
            Audio95472.resetLoadState(this.activity);
            Audio95472.resetTrackInfo(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
