/*
 * Clears the activity's showingTrackInfo flag on any button click of the attached dialog; which
 * button was pressed is ignored.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class ResetOnClickListener implements DialogInterface.OnClickListener {
    final Audio94036 activity;

    ResetOnClickListener(Audio94036 audio94036) {
        activity = audio94036;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.showingTrackInfo = false;
    }

}
