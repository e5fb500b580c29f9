/*
 * Dialog cancel listener whose only effect is to clear the activity's showingTrackInfo flag when
 * the dialog is cancelled, for example with the back key.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class Audio95482$CancelListener implements DialogInterface.OnCancelListener {
    final Audio95482 activity;

    Audio95482$CancelListener(Audio95482 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
