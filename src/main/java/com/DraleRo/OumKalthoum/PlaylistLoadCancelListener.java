/*
 * On dialog cancel, cancels the activity's pending task with interruption allowed, clears the task
 * and gettingTrackInfoItem, and removes dialog 3.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class PlaylistLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio95472 activity;

    PlaylistLoadCancelListener(Audio95472 audio95472) {
        this.activity = audio95472;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no active task nothing happens, and dialog 3 is not removed here.
        if (this.activity.activeTask != null) {
            this.activity.activeTask.cancel(true);
            this.activity.activeTask = null;
            this.activity.gettingTrackInfoItem = null;
            this.activity.removeDialog(3);
        }
    }
}
