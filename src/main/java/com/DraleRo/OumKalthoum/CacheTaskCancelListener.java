package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Listener that cancels the track info fetch task when the progress dialog is cancelled.
 */
final class CacheTaskCancelListener implements DialogInterface.OnCancelListener {

    final Audio94035 owner;

    CacheTaskCancelListener(Audio94035 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task, cancelling leaves the track info and dialog 3 untouched. cancel(true) also
        // interrupts a running background thread.
        if (this.owner.trackInfoTask != null) {
            this.owner.trackInfoTask.cancel(true);
            this.owner.pendingItem = null;
            this.owner.trackInfoTask = null;
            this.owner.removeDialog(3);
        }
    }
}
