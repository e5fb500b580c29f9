/*
 * Cancels a pending track-info lookup when its dialog is cancelled: the task is interrupted,
 * pendingItem and trackInfoTask are cleared, then dialog 3 is removed; with no task pending,
 * nothing changes.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskListener4 implements DialogInterface.OnCancelListener {
    final Audio94036 activity;

    CancelTaskListener4(Audio94036 audio94036) {
        activity = audio94036;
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
