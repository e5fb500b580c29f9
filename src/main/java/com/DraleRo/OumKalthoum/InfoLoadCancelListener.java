/*
 * Handles cancellation of dialog 3 on Audio95499. If trackInfoTask is running, it is cancelled
 * with interruption, the pending item and task reference are cleared, and the dialog is removed;
 * with no task, nothing happens.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class InfoLoadCancelListener
    implements DialogInterface.OnCancelListener
{
    final Audio95499 audio;

    InfoLoadCancelListener(Audio95499 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if (audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            audio.pendingItem = null;
            audio.trackInfoTask = null;
            audio.removeDialog(3);
        }
    }
}
