/*
 * When the loading dialog is cancelled, cancels the pending track-info task, clears the task and
 * item fields so a new lookup can start, and removes dialog 3.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {
    final Audio95494 audio;

    CancelTrackLoadListener(Audio95494 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // When trackInfoTask is null, nothing happens here and dialog 3 is not removed.
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            this.audio.trackInfoItem = null;
            this.audio.trackInfoTask = null;
            this.audio.removeDialog(3);
        }
    }
}
