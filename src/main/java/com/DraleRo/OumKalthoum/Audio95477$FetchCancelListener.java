/*
 * Cancels the running track-info fetch when its dialog is cancelled. It interrupts the task,
 * clears the shared fetchTask and trackBeingFetched fields, and removes dialog 3.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the running fetch and drops its item.
 */
final class Audio95477$FetchCancelListener implements DialogInterface.OnCancelListener {

    final Audio95477 audio;

    Audio95477$FetchCancelListener(Audio95477 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no fetch running, cancelling does nothing, and dialog 3 is not removed here.
        if (audio.fetchTask != null) {
            audio.fetchTask.cancel(true);
            audio.fetchTask = null;
            audio.trackBeingFetched = null;
            audio.removeDialog(3);
        }
    }
}
