/*
 * When the dialog is cancelled while a track info task runs, this cancels that task with
 * cancel(true), clears the task and the pending item, and removes dialog 3. With no task it does
 * nothing.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class OnCancelTaskListener implements DialogInterface.OnCancelListener
{
    final Audio95480 activity;
    
    OnCancelTaskListener(final Audio95480 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            this.activity.trackInfoTask = null;
            this.activity.pendingTrackItem = null;
            this.activity.removeDialog(3);
        }
    }
}
