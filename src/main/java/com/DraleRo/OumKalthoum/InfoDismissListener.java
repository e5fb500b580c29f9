/*
 * Cancel listener for Audio94038's track info dialog, paired with InfoOkListener2 so that either
 * way of closing the dialog clears the same flag.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Track info dialog cancel: clears showingTrackInfo.
 */
final class InfoDismissListener implements DialogInterface.OnCancelListener
{
    final Audio94038 activity;

    InfoDismissListener(final Audio94038 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }
}
