/*
 * Copies the audio service's position into the seek bar and the current-time label, then re-posts
 * activity.seekUpdater one second later while playback continues, so the updates stop once the
 * service reports it is not playing.
 */
package com.DraleRo.OumKalthoum;

final class AltProgressUpdateRunnable implements Runnable {

    final Audio95412 activity;
    
    AltProgressUpdateRunnable(Audio95412 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if(activity.audioService != null) {
            if(activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // -1 is not passed to TimeFormatter; in that case the label falls back to 0:00.
                if(position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText("0:00");
                }
                // The 1000 ms delay sets the refresh rate; with a null service or seek bar nothing
                // is re-posted.
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
            } else {
            }
        }
    }
}
