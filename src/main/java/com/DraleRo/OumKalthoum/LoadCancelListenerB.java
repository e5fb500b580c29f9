/*
 * Cancelling the loading dialog stops the owner's info task, clears the pending item and the task
 * reference through the owner's helpers, and removes dialog 3.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            Audio95413

final class LoadCancelListenerB
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio95413 owner;

    LoadCancelListenerB(Audio95413 audio95413)
    {
        owner = audio95413;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // A null task means there is nothing in flight, and in that case nothing is cleared or
        // removed.
        if (owner.infoTask != null)
        {
            owner.infoTask.cancel(true);
            Audio95413.clearPendingItem(owner);
            Audio95413.clearInfoTask(owner);
            owner.removeDialog(3);
        }
    }
}
