/*
 * Any button click on the dialog, whatever button index arrives, clears showingTrackInfo, just as
 * a cancel does.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class OnDialogClickListenerAlt implements DialogInterface.OnClickListener
{
    final Audio95481 activity;
    
    OnDialogClickListenerAlt(final Audio95481 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.activity.showingTrackInfo = false;
    }
}
