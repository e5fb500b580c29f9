/*
 * Moves Audio94049's seek bar and elapsed-time label to the service's current position. It reposts
 * itself one second later while playback continues.
 */
package com.DraleRo.OumKalthoum;

final class TwoProgressRunnable implements Runnable {
  final Audio94049 activity;

  TwoProgressRunnable(Audio94049 activity) { this.activity = activity; }

  @Override
  public void run() {
    if (activity.audioService != null) {
      if (activity.seekBar != null) {
        int position = activity.audioService.getPosition();
        // A position of -1 shows the label as "0:00" instead of formatting the raw value.
        if (position != -1) {
          activity.seekBar.setProgress(position);
          activity.setCurrentTime(TimeFormatter.format(position));
        } else {
          activity.seekBar.setProgress(position);
          activity.setCurrentTime("0:00");
        }

        // Rescheduling happens only while playing, so once playback stops, progressRunnable has to
        // be posted again to restart updates.
        if (activity.audioService.isPlaying())
          activity.seekBar.postDelayed(activity.progressRunnable, 1000);
      } else {
      }
    }
  }
}
