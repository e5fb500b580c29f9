/*
 * Clears the activity's showingTrackInfo flag whenever the attached dialog is cancelled, by back
 * press or outside touch.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class ResetOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio94036 activity;

    ResetOnCancelListener(Audio94036 audio94036) {
        activity = audio94036;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.showingTrackInfo = false;
    }

}
