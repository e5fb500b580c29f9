/*
 * Copies the service's playback position onto the seek bar and the current-time text, then posts
 * m_ProgressRunnable again after 1000 ms while playing. Rescheduling stops once playback stops,
 * and nothing happens without a service or seek bar.
 */
package com.DraleRo.OumKalthoum;

final class ProgressUpdateRunnable3 implements Runnable {
    final Audio95485 activity;
    
    ProgressUpdateRunnable3(final Audio95485 audio) {
        this.activity = audio;
    }

    @Override
    public final void run() {
        if (this.activity.m_Service != null) {
            if (this.activity.m_SeekBar != null) {
                final int curPos = this.activity.m_Service
                        .getPosition();
                // A position of -1 gets the fixed "0:00" text instead of a formatted time, though
                // the bar still receives -1.
                if (curPos != -1) {
                    this.activity.m_SeekBar.setProgress(curPos);
                    this.activity.setCurrentTime(TimeFormatter.format(curPos));
                } else {
                    this.activity.m_SeekBar.setProgress(curPos);
                    this.activity.setCurrentTime("0:00"); // reset
                }
                /*
                 * Schedule another update in one second.
                 */
                if (this.activity.m_Service.isPlaying()) {
                    this.activity.m_SeekBar.postDelayed(this.activity.m_ProgressRunnable, 1000);
                }
            } else {
            }
        }
    }
        
}
