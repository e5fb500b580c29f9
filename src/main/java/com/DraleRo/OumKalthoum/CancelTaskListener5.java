/*
 * Handles cancellation of the track-info dialog on Audio94040 by cancelling the pending lookup and
 * clearing its state.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskListener5 implements DialogInterface.OnCancelListener {
    final Audio94040 audioPlayer;

    CancelTaskListener5(Audio94040 audio) {
        audioPlayer = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no task pending, the cancel does nothing; otherwise the task is interrupted, its
        // pending item and task are cleared, and dialog 3 is removed.
        if (audioPlayer.trackInfoTask != null) {
            audioPlayer.trackInfoTask.cancel(true);
            audioPlayer.gettingTrackInfoItem = null;
            audioPlayer.trackInfoTask = null;
            audioPlayer.removeDialog(3);
        }
    }
}
