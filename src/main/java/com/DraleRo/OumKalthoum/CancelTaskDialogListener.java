/*
 * When the dialog is cancelled, cancels audio's running load task and clears and hides the track
 * info, then removes dialog 3.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
    final Audio95493 audio;

    CancelTaskDialogListener(Audio95493 paramAudio95493) {
        this.audio = paramAudio95493;
    }

    @Override
    public final void onCancel(DialogInterface paramDialogInterface) {
        // With no load task, cancelling the dialog does nothing, and dialog 3 is not removed here.
        if (this.audio.loadTask != null) {
            this.audio.loadTask.cancel(true);
            this.audio.hideTrackInfo(this.audio);
            this.audio.resetTrackInfo(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
