/*
 * On dialog cancel, stops the activity's loading task, forgets the pending track and removes
 * dialog 3; when no task is set, nothing changes.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class LoadCancelListener5 implements android.content.DialogInterface.OnCancelListener {

    final Audio94060 activity;

    LoadCancelListener5(Audio94060 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if(activity.loadingTask != null) {
        	// cancel(true) lets AsyncTask interrupt the worker thread if the task is already
        	// running.
        	activity.loadingTask.cancel(true);
        	activity.pendingTrack = null;
        	activity.loadingTask = null;
            activity.removeDialog(3);
        }
    }
}
