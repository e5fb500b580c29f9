/*
 * Dialog button listener that ends the track-info state of the Audio95499 it was built with by
 * setting its showingTrackInfo field to false.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Clears trackInfoShowing on any button click, whatever index is passed.
 */
final class Audio95499OkListener
    implements DialogInterface.OnClickListener
{
    final Audio95499 audio;

    Audio95499OkListener(Audio95499 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }
}
