/*
 * When the dialog is cancelled, cancels the load task and resets the track info, then removes
 * dialog 3.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio95492 audio;

    CancelTaskOnCancelListener(Audio95492 act) {
        this.audio = act;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.audio.loadTask != null) {
            // cancel(true) allows the task thread to be interrupted before the UI state is
            // cleared.
            this.audio.loadTask.cancel(true);
            Audio95492.hideTrackInfo(this.audio);
            Audio95492.resetTrackInfo(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
