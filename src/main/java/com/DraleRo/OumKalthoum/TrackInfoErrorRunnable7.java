/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained. It leaves
 * showingTrackInfo and loading state untouched.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorRunnable7 implements Runnable {
    final Audio95498 owner;

    TrackInfoErrorRunnable7(Audio95498 audio) {
        this.owner = audio;
    }

    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
