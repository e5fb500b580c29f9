/*
 * Removes loading dialog 3 and shows a long toast saying track info could not be fetched;
 * trackInfoTask and trackInfoItem are left unchanged.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorRunnable6 implements Runnable {
    final Audio95494 audio;

    TrackInfoErrorRunnable6(Audio95494 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
