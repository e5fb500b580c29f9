package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Clears trackInfoShowing on any button click, whatever index is passed.
 */
final class DialogOkListener
    implements DialogInterface.OnClickListener
{
    final Audio95499 audio;

    DialogOkListener(Audio95499 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.trackInfoShowing = false;
    }
}
