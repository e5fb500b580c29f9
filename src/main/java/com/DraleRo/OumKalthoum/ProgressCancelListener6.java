/*
 * Ends an in-flight track-info load on Audio94038 when the user cancels its progress dialog, and
 * drops the loader and pending item it keeps.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog cancels the metadata load and clears its state.
 */
final class ProgressCancelListener6 implements DialogInterface.OnCancelListener
{
    final Audio94038 activity;

    ProgressCancelListener6(final Audio94038 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // With no load in flight nothing is touched. cancel(true) may interrupt the worker.
        if (activity.pendingLoader != null)
        {
            // Both references are cleared, so a later null check of pendingLoader sees no load,
            // and removeDialog(3) makes the next showDialog(3) build that dialog afresh.
            activity.pendingLoader.cancel(true);
            activity.pendingTrackItem = null;
            activity.pendingLoader = null;
            activity.removeDialog(3);
        }
    }
}
