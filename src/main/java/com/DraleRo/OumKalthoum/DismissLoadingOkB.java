/*
 * A click on any dialog button clears the owner's showingTrackInfo flag. The which argument is not
 * read, so positive, negative and neutral buttons behave alike.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            Audio95413

final class DismissLoadingOkB
    implements android.content.DialogInterface.OnClickListener
{

    final Audio95413 owner;

    DismissLoadingOkB(Audio95413 audio95413)
    {
        owner = audio95413;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        owner.showingTrackInfo = false;
    }
}
