/*
 * Button listener for Audio94038's track info dialog; the pressed button is ignored, so any button
 * clears the flag.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Track info dialog button: clears showingTrackInfo.
 */
final class InfoOkListener2 implements DialogInterface.OnClickListener
{
    final Audio94038 activity;

    InfoOkListener2(final Audio94038 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        activity.showingTrackInfo = false;
    }
}
