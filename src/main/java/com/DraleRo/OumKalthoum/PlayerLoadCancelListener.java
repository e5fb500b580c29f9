/*
 * Aborts a pending metadata load when its dialog is cancelled: it cancels the task with
 * interruption, forgets the task and the pending item, and removes dialog 3.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class PlayerLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio94056 activity;

    PlayerLoadCancelListener(final Audio94056 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // With no task there is nothing to do, so a repeated cancel has no effect.
        if (activity.metadataTask != null) {
            // Cancel the metadata task
            activity.metadataTask.cancel(true);
            activity.pendingItem = null;
            activity.metadataTask = null;
            activity.removeDialog(3);
        }
    }
}
