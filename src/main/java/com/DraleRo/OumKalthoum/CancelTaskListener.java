/*
 * Cancelling the dialog aborts a running fetchTask with interruption, clears the pending item and
 * the task reference, and removes dialog 3; with no task running, nothing happens.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {

    final Audio95476 audio;

    CancelTaskListener(Audio95476 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (audio.fetchTask != null) {
            audio.fetchTask.cancel(true);
            audio.pendingItem = null;
            audio.fetchTask = null;
            audio.removeDialog(3);
        }
    }
}
