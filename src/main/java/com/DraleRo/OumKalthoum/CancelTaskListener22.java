/*
 * On dialog cancel, cancels Audio95487's running track-info task with interruption, nulls the task
 * and the item being fetched, and removes dialog 3.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskListener22 implements DialogInterface.OnCancelListener {
    final Audio95487 audio;

    CancelTaskListener22(Audio95487 audio95487)
    {

        super();


        this.audio = audio95487;

    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no task running, nothing happens and dialog 3 is left as it is.
        if(this.audio.trackInfoTask != null)
        {
            this.audio.trackInfoTask.cancel(true);
            this.audio.trackInfoTask = null;
            this.audio.gettingTrackInfoItem = null;
            this.audio.removeDialog(3);
        }
    }
}
