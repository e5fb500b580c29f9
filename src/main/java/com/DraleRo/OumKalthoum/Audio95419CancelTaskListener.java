/*
 * Cancel handler for dialog 3. If a track info task is still set, it is cancelled with
 * interruption, the pending item and task reference are cleared, and dialog 3 is removed so it is
 * rebuilt the next time it is shown.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class Audio95419CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio95419 audio;

    Audio95419CancelTaskListener(Audio95419 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        if (this.audio.infoTask != null) {
            this.audio.infoTask.cancel(true);
            this.audio.pendingItem = null;
            this.audio.infoTask = null;
            this.audio.removeDialog(3);
        }
    }
}
