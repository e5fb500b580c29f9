/*
 * When its dialog is cancelled, it resets the owner's showingTrackInfo flag to false, undoing the
 * true that the track info code sets before showDialog(2).
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            Audio95413

final class DismissLoadingCancelB
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio95413 owner;

    DismissLoadingCancelB(Audio95413 audio95413)
    {
        owner = audio95413;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        owner.showingTrackInfo = false;
    }
}
