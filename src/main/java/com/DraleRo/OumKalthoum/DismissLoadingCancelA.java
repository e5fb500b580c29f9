/*
 * When the dialog it is attached to is cancelled, it clears the owner's showingTrackInfo flag,
 * which the track info callbacks set to true just before showing dialog 2.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            Audio95412

final class DismissLoadingCancelA
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio95412 owner;

    DismissLoadingCancelA(Audio95412 audio95412)
    {
        owner = audio95412;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        owner.showingTrackInfo = false;
    }
}
