/*
 * When the loading dialog is cancelled, it stops the owner's running info task and clears both the
 * task and the pending track. It then removes dialog 3.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            Audio95412

final class LoadCancelListenerA
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio95412 owner;

    LoadCancelListenerA(Audio95412 audio95412)
    {
        owner = audio95412;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // The load callbacks null infoTask when they finish, so a null here leaves every field and
        // dialog untouched.
        if (owner.infoTask != null)
        {
            owner.infoTask.cancel(true);
            owner.pendingTrack = null;
            owner.infoTask = null;
            owner.removeDialog(3);
        }
    }
}
