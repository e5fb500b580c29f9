/*
 * Lets the user scrub Audio94049's seek bar and forwards the position to the audio service.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class TwoSeekBarListener implements SeekBar.OnSeekBarChangeListener {
  final Audio94049 activity;

  TwoSeekBarListener(Audio94049 activity) { this.activity = activity; }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Only user drags count, so progress set from code does not seek.
    if (fromUser && activity.audioService != null) {
      // Seeks only when this playlist is playing; the time label updates regardless.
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
