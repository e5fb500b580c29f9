/*
 * Dialog cancel listener that abandons a track load in progress. It cancels the activity's
 * loadTask with interruption allowed, then clears pendingItem and loadTask and removes dialog 3,
 * so the next request starts from nothing.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class Audio95482$DismissListener implements DialogInterface.OnCancelListener {
    final Audio95482 activity;

    Audio95482$DismissListener(Audio95482 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no loadTask, the pending item and dialog 3 are left untouched.
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
            activity.pendingItem = null;
            activity.loadTask = null;
            activity.removeDialog(3);
        }
    }
}
