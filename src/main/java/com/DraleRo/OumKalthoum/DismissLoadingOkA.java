/*
 * Resets the owner's showingTrackInfo flag when any button of its dialog is clicked. The button
 * index is ignored, so every button has the same effect.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            Audio95412

final class DismissLoadingOkA
    implements android.content.DialogInterface.OnClickListener
{

    final Audio95412 owner;

    DismissLoadingOkA(Audio95412 audio95412)
    {
        owner = audio95412;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        owner.showingTrackInfo = false;
    }
}
