/*
 * Closes dialog 3 and shows a long toast saying track info could not be loaded. Toast and dialog
 * calls need the UI thread, so this must run there.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class PlayerShowTrackInfoErrorRunnable implements Runnable {
    final Audio94048 player;

    PlayerShowTrackInfoErrorRunnable(Audio94048 player2) {
        this.player = player2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
