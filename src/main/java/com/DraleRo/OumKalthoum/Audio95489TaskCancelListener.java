/*
 * When the dialog it is attached to is cancelled, cancels the activity's running trackInfoTask
 * with interruption allowed, clears that task and pendingItem, and removes dialog 3; when no task
 * is pending, it does nothing.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class Audio95489TaskCancelListener
implements DialogInterface.OnCancelListener {
    final Audio95489 activity;

    Audio95489TaskCancelListener(Audio95489 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            this.activity.pendingItem = null;
            this.activity.trackInfoTask = null;
            this.activity.removeDialog(3);
        }
    }
}
