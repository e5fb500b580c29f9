/*
 * Clears the activity's showingTrackInfo flag on any button click of the attached dialog; which
 * button was pressed is ignored.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class AltResetOnClickListener implements DialogInterface.OnClickListener {
    final Audio94037 activity;

    AltResetOnClickListener(Audio94037 audio94037) {
        activity = audio94037;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

        activity.showingTrackInfo = false;
    }

}
