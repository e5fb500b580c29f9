/*
 * When the dialog is cancelled, this cancels the Audio95496 trackInfoTask, resets the track-info
 * layout and fields, and removes dialog 3.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class LoadCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio95496 audio;

    LoadCancelListener2(Audio95496 audio95496) {
        this.audio = audio95496;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // If there is no task, the cancel has no further effect and dialog 3 is left as it is.
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            Audio95496.updateTrackInfoLayout(this.audio);
            Audio95496.resetTrackInfo(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
