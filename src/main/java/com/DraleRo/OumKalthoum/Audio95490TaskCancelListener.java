/*
 * When the dialog it is attached to is cancelled, cancels the activity's running currentTask with
 * interruption allowed, clears that task and pendingItem, and removes dialog 3; when no task is
 * pending, it does nothing.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class Audio95490TaskCancelListener
implements DialogInterface.OnCancelListener {
    final Audio95490 activity;

    Audio95490TaskCancelListener(Audio95490 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.currentTask != null) {
            this.activity.currentTask.cancel(true);
            this.activity.pendingItem = null;
            this.activity.currentTask = null;
            this.activity.removeDialog(3);
        }
    }
}
