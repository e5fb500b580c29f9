/*
 * When the dialog is cancelled, cancels expandTask with interruption allowed, saves the playback
 * position, hides the refresh progress and removes dialog 3; with no task it does nothing.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskListenerA implements DialogInterface.OnCancelListener {
    final Audio95502 activity;

    CancelTaskListenerA(Audio95502 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.expandTask != null) {
            this.activity.expandTask.cancel(true);
            Audio95502.savePlaybackPosition(this.activity);
            Audio95502.hideRefreshProgress(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
