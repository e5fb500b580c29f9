/*
 * Clears the activity's m_ShowingTrackInfo flag whenever the dialog it is attached to is
 * cancelled.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio95485 activity;

    DismissOnCancelListener(final Audio95485 audio) {
        this.activity = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.activity.m_ShowingTrackInfo = false;
    }
}
