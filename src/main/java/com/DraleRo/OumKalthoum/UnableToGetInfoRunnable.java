/*
 * Removes dialog 3 from the activity, then shows a long toast with the unable_to_get_track_info
 * message.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
    final Audio95485 activity;
    
    UnableToGetInfoRunnable(final Audio95485 audio) {
        this.activity = audio;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
