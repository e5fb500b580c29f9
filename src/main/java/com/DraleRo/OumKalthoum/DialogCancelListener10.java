/*
 * Cancelling the dialog clears audio.showingTrackInfo, so the track info is no longer marked as
 * showing.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogCancelListener10 implements DialogInterface.OnCancelListener
{
    final Audio95414 audio;
    
    DialogCancelListener10(Audio95414 audio95414)
    {
        audio = audio95414;
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }
}
