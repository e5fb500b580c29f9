/*
 * Cancelling the dialog aborts Audio95501's pending load task and clears its load state.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class LoadTaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio95501 audio;

    LoadTaskCancelListener(Audio95501 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A null loadTask makes this a no-op, so a repeated cancel does nothing.
        if (audio.loadTask != null) {
            audio.loadTask.cancel(true);
            audio.pendingItem = null;
            audio.loadTask = null;
            audio.removeDialog(3);
        }
    }
}
