/*
 * When dialog 3 is cancelled, cancels Audio94047's running currentTask with interruption, drops
 * the pending item and removes the dialog. If no task is set, the cancel is ignored.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskDialogListener3 implements DialogInterface.OnCancelListener {
    final Audio94047 player;

    CancelTaskDialogListener3(Audio94047 player2) {
        this.player = player2;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        if (this.player.currentTask != null) {
            this.player.currentTask.cancel(true);
            this.player.pendingItem = null;
            this.player.currentTask = null;
            this.player.removeDialog(3);
        }
    }
}
