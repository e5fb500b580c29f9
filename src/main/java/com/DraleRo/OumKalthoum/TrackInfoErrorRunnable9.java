/*
 * Removes dialog 3 from the Audio94035 activity and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

/**
 * Posted when track info retrieval fails.
 */
final class TrackInfoErrorRunnable9 implements Runnable {

    final Audio94035 owner;

    TrackInfoErrorRunnable9(Audio94035 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
