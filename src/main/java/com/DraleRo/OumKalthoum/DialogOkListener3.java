/*
 * Pressing a dialog button clears audio.showingTrackInfo; dialogId is ignored, so every button has
 * the same effect.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogOkListener3 implements DialogInterface.OnClickListener
{
    final Audio95414 audio;
    
    DialogOkListener3(Audio95414 audio95414)
    {
        audio = audio95414;
    }

    @Override
    public void onClick(DialogInterface dialog, int dialogId)
    {
        audio.showingTrackInfo = false;
    }
}
