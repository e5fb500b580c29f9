/*
 * Lets the user scrub the Audio94050 seek bar. The drag position is sent to the audio service, and
 * the elapsed-time label is updated.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class ThreeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
  final Audio94050 activity;

  ThreeSeekBarListener(Audio94050 activity) { this.activity = activity; }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // fromUser filters out progress set from code, so the seek bar's own updates do not trigger
    // seeks back into the service.
    if (fromUser && activity.audioService != null) {
      // Seeks only when the service is playing this screen's playlist; the time label follows the
      // drag either way.
      if (activity.isPlayingThisPlaylist())
        activity.audioService.seekTo(progress);
      activity.setCurrentTime(TimeFormatter.format(progress));
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {}
}
