/*
 * Clears Audio95500's trackInfoShowing flag when any button of a dialog using this listener is
 * clicked; the button index is ignored.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogOkListenerAlt
    implements DialogInterface.OnClickListener
{
    final Audio95500 audio;

    DialogOkListenerAlt(Audio95500 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.trackInfoShowing = false;
    }
}
