package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskListener6 implements DialogInterface.OnCancelListener {
    final Audio95415 audio;

    CancelTaskListener6(Audio95415 audio) {
        this.audio = audio;
    }

    /**
     * Does nothing when no info task exists. cancel(true) may interrupt the running worker.
     */
    public final void onCancel(DialogInterface dialoginterface) {
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            Audio95415.access$5300(audio);
            Audio95415.access$5000(audio);
            audio.removeDialog(3);
        }
    }
}
