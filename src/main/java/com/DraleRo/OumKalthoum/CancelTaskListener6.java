/*
 * When the dialog is cancelled, a running info task is stopped with cancel(true), the task and the
 * pending item are cleared, and dialog 3 is removed. With no task running it does nothing.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskListener6 implements DialogInterface.OnCancelListener {
    final Audio95415 audio;

    CancelTaskListener6(Audio95415 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialoginterface) {
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            audio.trackInfoItem = null;
            audio.infoTask = null;
            audio.removeDialog(3);
        }
    }
}
