/*
 * Removes progress dialog 3 on Audio95487, then shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
    final Audio95487 audio;

    TrackInfoErrorRunnable2(Audio95487 audio95487)
    {

        super();


        this.audio = audio95487;

	}

    @Override
    public final void run()
    {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
