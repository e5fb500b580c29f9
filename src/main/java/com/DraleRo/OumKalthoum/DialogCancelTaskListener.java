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
        // Does nothing when no info task exists. Otherwise the task is cancelled with interruption
        // allowed, and dialog 3 is closed.
        if(audio.infoTask != null) {
            audio.infoTask.cancel(true);
            Audio95414.access$5300(audio);
            Audio95414.access$5000(audio);
            audio.removeDialog(3);
        }
    }
}
