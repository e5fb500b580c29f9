/*
 * When the dialog is cancelled, cancels metadataLoadTask with interruption allowed, saves the
 * playback position, hides the refresh progress and removes dialog 3; without a task it does
 * nothing.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskListenerB implements DialogInterface.OnCancelListener {
    final Audio95503 activity;

    CancelTaskListenerB(Audio95503 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.metadataLoadTask != null) {
            this.activity.metadataLoadTask.cancel(true);
            Audio95503.savePlaybackPosition(this.activity);
            Audio95503.hideRefreshProgress(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
