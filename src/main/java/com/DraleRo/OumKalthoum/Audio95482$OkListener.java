/*
 * Dialog click listener that clears the activity's showingTrackInfo flag for every button, because
 * the which argument is never examined.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class Audio95482$OkListener implements DialogInterface.OnClickListener {
    final Audio95482 activity;

    Audio95482$OkListener(Audio95482 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
