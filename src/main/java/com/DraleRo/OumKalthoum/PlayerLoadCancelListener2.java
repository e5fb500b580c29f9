/*
 * Stops the activity's running load when the dialog is cancelled. It cancels currentTask, clears
 * the task and the pending item, and removes dialog 3.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Stops an in-flight load when its dialog is cancelled.
 */
final class PlayerLoadCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio95428 activity;

    PlayerLoadCancelListener2(Audio95428 audio95428) {
        this.activity = audio95428;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no task nothing is reset, and dialog 3 is left to the dialog itself.
        if (this.activity.currentTask != null) {
            // True lets the running thread be interrupted, not just skip its result.
            this.activity.currentTask.cancel(true);
            // Cleared right after cancelling, so the activity no longer holds a task that has
            // already been stopped.
            this.activity.clearCurrentTask();
            this.activity.clearPendingItem();
            this.activity.removeDialog(3);
        }
    }
}
