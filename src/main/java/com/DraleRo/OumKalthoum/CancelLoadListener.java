/*
 * Reacts to the dialog being cancelled, but only while a load task is pending; with no pending
 * task, cancelling changes nothing.
 */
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
        if (this.activity.m_PendingTask != null) {
            // Passing true asks AsyncTask to interrupt the worker thread; the references are
            // cleared afterwards so no later step sees a stale task or item.
            this.activity.m_PendingTask.cancel(true);
            this.activity.m_PendingItem = null;
            this.activity.m_PendingTask = null;
            this.activity.removeDialog(3);
        }
    }
    
}
