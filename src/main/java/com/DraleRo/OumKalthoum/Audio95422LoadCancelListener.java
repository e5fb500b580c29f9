/*
 * On cancel of the dialog, interrupts any running info task and clears it and the pending item,
 * then removes dialog 3. Nothing happens when no task is held.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class Audio95422LoadCancelListener
implements DialogInterface.OnCancelListener {
    final Audio95422 audio;

    Audio95422LoadCancelListener(Audio95422 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.audio.infoTask != null) {
            this.audio.infoTask.cancel(true);
            this.audio.infoTask = null;
            this.audio.pendingItem = null;
            this.audio.removeDialog(3);
        }
    }
}
