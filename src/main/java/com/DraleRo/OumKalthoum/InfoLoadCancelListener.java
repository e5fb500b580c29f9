package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 stops the pending info lookup and resets the track info state.
 */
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
        // With no task, the dialog is left as it is and nothing is reset.
        if (audio.infoTask != null)
        {
            // true lets the task's worker thread be interrupted if it is running.
            audio.infoTask.cancel(true);
            Audio95499.updateTrackInfoDisplay(audio);
            Audio95499.clearTrackInfo(audio);
            audio.removeDialog(3);
        }
    }
}
