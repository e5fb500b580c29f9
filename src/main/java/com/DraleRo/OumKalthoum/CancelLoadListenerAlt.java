/*
 * Handles cancellation of dialog 3 on Audio95500. If an info lookup is running, it is cancelled
 * with interruption, its pending item and task reference are cleared, and the dialog is removed;
 * with no task, nothing happens.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelLoadListenerAlt
    implements DialogInterface.OnCancelListener
{
    final Audio95500 audio;

    CancelLoadListenerAlt(Audio95500 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if (audio.infoTask != null)
        {
            audio.infoTask.cancel(true);
            audio.pendingItem = null;
            audio.infoTask = null;
            audio.removeDialog(3);
        }
    }
}
