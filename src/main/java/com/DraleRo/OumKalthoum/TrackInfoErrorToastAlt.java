/*
 * Removes dialog 3 on Audio95497, then shows a long toast with the unable_to_get_track_info
 * string, using the screen as context.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorToastAlt implements Runnable {
    final Audio95497 audio;

    TrackInfoErrorToastAlt(Audio95497 audio95497) {
        this.audio = audio95497;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
