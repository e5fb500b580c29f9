/*
 * Clears Audio95499's showingTrackInfo flag when a dialog using this listener is cancelled, for
 * example with the back key.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogDismissListener
    implements DialogInterface.OnCancelListener
{
    final Audio95499 audio;

    DialogDismissListener(Audio95499 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }
}
