/*
 * Clears the activity's showingTrackInfo flag whenever the attached dialog is cancelled, by back
 * press or outside touch alike.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class AltResetOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio94037 activity;

    AltResetOnCancelListener(Audio94037 audio94037) {
        activity = audio94037;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.showingTrackInfo = false;
    }

}
