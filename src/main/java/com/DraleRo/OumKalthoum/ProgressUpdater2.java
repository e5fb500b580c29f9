/*
 * Moves Audio94040's seek bar and current-time text to the service's playback position,
 * rescheduling once per second while playback continues.
 */
package com.DraleRo.OumKalthoum;

final class ProgressUpdater2 implements Runnable {
    final Audio94040 audioPlayer;

    ProgressUpdater2(Audio94040 audio) {
        audioPlayer = audio;
    }

    @Override
    public void run() {
        if (audioPlayer.audioService != null) {
            if (audioPlayer.seekBar != null) {
                int position = audioPlayer.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (position != -1) {
                    audioPlayer.seekBar.setProgress(position);
                    audioPlayer.setTimeCurrent(TimeFormatter.format(position));
                } else {
                    audioPlayer.seekBar.setProgress(position);
                    audioPlayer.setTimeCurrent("0:00");
                }
                // The player's progressUpdater is reposted on the seek bar every 1000 ms only
                // while playing; a stop, a pause, or a missing service or seek bar ends the cycle
                // until something posts it again.
                if (audioPlayer.audioService.isPlaying()) {
                    audioPlayer.seekBar.postDelayed(audioPlayer.progressUpdater, 1000L);
                }
            } else {
            }
        }
    }
}
