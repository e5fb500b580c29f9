/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, leaving
 * trackInfoTask and pendingItem untouched.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class AltUnableToGetInfoTask implements Runnable {
    final Audio94037 activity;

    AltUnableToGetInfoTask(Audio94037 audio94037) {
        activity = audio94037;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
