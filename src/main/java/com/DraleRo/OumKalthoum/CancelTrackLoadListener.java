package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {
    final Audio95494 audio;

    CancelTrackLoadListener(Audio95494 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // When loadTask is null, nothing happens here and dialog 3 is not removed.
        if (this.audio.loadTask != null) {
            // Passing true lets the AsyncTask interrupt its worker thread.
            this.audio.loadTask.cancel(true);
            Audio95494.access$5300(this.audio);
            Audio95494.access$5000(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
