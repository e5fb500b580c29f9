/*
 * Cancel handler for dialog 3. If a track info task is still set, it is cancelled with
 * interruption, the task reference and pending item are cleared, and dialog 3 is removed so it is
 * rebuilt the next time it is shown.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class Audio95420CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio95420 audio;

    Audio95420CancelTaskListener(Audio95420 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        if (this.audio.infoTask != null) {
            this.audio.infoTask.cancel(true);
            this.audio.infoTask = null;
            this.audio.pendingItem = null;
            this.audio.removeDialog(3);
        }
    }
}
