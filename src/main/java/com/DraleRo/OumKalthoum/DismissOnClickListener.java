/*
 * Clears m_ShowingTrackInfo when any button of the attached dialog is clicked; the which argument
 * is ignored.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
    final Audio95485 activity;
    
    DismissOnClickListener(final Audio95485 audio) {
        this.activity = audio;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.activity.m_ShowingTrackInfo = false;
    }
}
