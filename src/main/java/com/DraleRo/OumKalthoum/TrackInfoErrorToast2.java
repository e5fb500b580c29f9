/*
 * Removes dialog 3 on Audio95496, then shows a long toast with the unable_to_get_track_info
 * string, using the screen as context.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorToast2 implements Runnable {
    final Audio95496 audio;

    TrackInfoErrorToast2(Audio95496 audio95496) {
        this.audio = audio95496;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
