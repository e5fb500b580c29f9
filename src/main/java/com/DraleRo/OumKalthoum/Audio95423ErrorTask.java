/*
 * Posted when track info for an Audio95423 item cannot be obtained. It replaces the loading dialog
 * with an error toast.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class Audio95423ErrorTask
implements Runnable {
    final Audio95423 audio;

    Audio95423ErrorTask(Audio95423 audio) {
        this.audio = audio;
    }

    /**
     * Closes dialog 3 and shows a long toast saying track info could not be fetched.
     */
    @Override
    public final void run() {
        // removeDialog drops the managed dialog rather than only hiding it, so the next
        // showDialog(3) builds it again through onCreateDialog.
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
