/*
 * Clears the Audio94060 showingTrackInfo flag on any dialog button click, because which is never
 * checked.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogOkListener2 implements DialogInterface.OnClickListener {

    final Audio94060 activity;

    DialogOkListener2(Audio94060 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	activity.showingTrackInfo = false;
    }
}
