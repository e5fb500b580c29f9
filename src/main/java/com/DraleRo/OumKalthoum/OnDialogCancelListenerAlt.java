/*
 * Cancelling the track info dialog clears showingTrackInfo, so the activity no longer counts that
 * dialog as showing.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class OnDialogCancelListenerAlt implements DialogInterface.OnCancelListener
{
    final Audio95481 activity;
    
    OnDialogCancelListenerAlt(final Audio95481 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
