/*
 * When the dialog it watches is cancelled, this cancels trackInfoTask, resets the track-info view
 * and loading state, and removes dialog 3. If no task is set, cancelling does nothing here.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class LoadCancelListener22 implements DialogInterface.OnCancelListener {
    final Audio95498 owner;

    LoadCancelListener22(Audio95498 audio) {
        this.owner = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.owner.trackInfoTask != null) {
            // Passing true lets the task's thread be interrupted if it is already running.
            this.owner.trackInfoTask.cancel(true);
            Audio95498.resetTrackInfoView(this.owner);
            Audio95498.clearLoadingState(this.owner);
            // removeDialog discards dialog 3, so it is created again next time it is shown.
            this.owner.removeDialog(3);
        }
    }
}
