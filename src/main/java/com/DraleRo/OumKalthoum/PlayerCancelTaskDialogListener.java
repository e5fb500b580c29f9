/*
 * When dialog 3 is cancelled, cancels Audio94048's infoTask with interruption, then clears the
 * pending item and task and removes the dialog. Nothing happens if no task is set.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class PlayerCancelTaskDialogListener implements DialogInterface.OnCancelListener {
    final Audio94048 player;

    PlayerCancelTaskDialogListener(Audio94048 player2) {
        this.player = player2;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        if (this.player.infoTask != null) {
            this.player.infoTask.cancel(true);
            this.player.pendingInfoItem = null;
            this.player.infoTask = null;
            this.player.removeDialog(3);
        }
    }
}
