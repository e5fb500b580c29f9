/*
 * Clears the Audio94060 showingTrackInfo flag when the dialog is cancelled, matching what
 * DialogOkListener2 does when a button is clicked.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogCancelListener9 implements android.content.DialogInterface.OnCancelListener {

    final Audio94060 activity;

    DialogCancelListener9(Audio94060 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
    	activity.showingTrackInfo = false;
    }
}
