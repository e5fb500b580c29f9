/*
 * Cancels a pending track-info lookup when its dialog is cancelled: the task is interrupted,
 * pendingItem and trackInfoTask are cleared, then dialog 3 is removed; with no task pending,
 * nothing changes.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class AltCancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio94037 activity;

    AltCancelTaskListener(Audio94037 audio94037) {
        activity = audio94037;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.pendingItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }

}
