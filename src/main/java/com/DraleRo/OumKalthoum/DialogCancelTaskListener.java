/*
 * When the dialog is cancelled, calls cancel(true) on audio.metadataTask, forgets the pending item
 * and the task, and removes dialog 3; with no task set it does nothing at all.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogCancelTaskListener implements DialogInterface.OnCancelListener
{
    final Audio95414 audio;
    
    DialogCancelTaskListener(Audio95414 activity)
    {
        audio = activity;
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        if(audio.metadataTask != null) {
            audio.metadataTask.cancel(true);
            audio.pendingItem = null;
            audio.metadataTask = null;
            audio.removeDialog(3);
        }
    }
}
