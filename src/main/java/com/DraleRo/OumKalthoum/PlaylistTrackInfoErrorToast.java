/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string. Unlike the
 * success paths, it leaves activeTask and gettingTrackInfoItem as they are.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class PlaylistTrackInfoErrorToast implements Runnable {
    final Audio95472 activity;

    PlaylistTrackInfoErrorToast(Audio95472 audio95472) {
        this.activity = audio95472;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
