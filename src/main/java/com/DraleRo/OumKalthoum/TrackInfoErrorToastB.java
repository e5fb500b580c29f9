/*
 * Removes dialog 3 on Audio94041 and shows a long toast saying track info could not be obtained.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorToastB implements Runnable {
    final Audio94041 audioPlayer;

    TrackInfoErrorToastB(Audio94041 audio) {
        audioPlayer = audio;
    }

    @Override
    public void run() {
        audioPlayer.removeDialog(3);
        Toast infoNotFound = Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
        infoNotFound.show();
    }
}
