package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/*
 * Cancels the pending load task and removes the loading dialog.
 */
final class CancelLoadListener implements DialogInterface.OnCancelListener {
    final Audio95485 activity;
    
    CancelLoadListener(final Audio95485 audio) {
        this.activity = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Without a pending task the dialog stays open; cancel(true) may interrupt the worker
        // thread.
        if (this.activity.pendingTask != null) {
            this.activity.pendingTask.cancel(true);
            Audio95485.access$5300(this.activity);
            Audio95485.access$5000(this.activity);
            this.activity.removeDialog(3);
        }
    }
    
}
