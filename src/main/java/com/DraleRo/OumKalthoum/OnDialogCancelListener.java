/*
 * Cancelling the track info dialog clears showingTrackInfo, so the activity no longer counts that
 * dialog as showing.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class OnDialogCancelListener implements DialogInterface.OnCancelListener
{
    final Audio95480 activity;
    
    OnDialogCancelListener(final Audio95480 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
