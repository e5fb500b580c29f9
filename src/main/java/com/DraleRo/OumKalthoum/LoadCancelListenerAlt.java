/*
 * When the dialog is cancelled, this cancels the Audio95497 trackInfoTask, resets the track-info
 * layout and fields, and removes dialog 3.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class LoadCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio95497 audio;

    LoadCancelListenerAlt(Audio95497 audio95497) {
        this.audio = audio95497;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // If there is no task, the cancel has no further effect and dialog 3 is left as it is.
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            Audio95497.updateTrackInfoLayout(this.audio);
            Audio95497.resetTrackInfo(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
