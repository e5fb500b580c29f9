/*
 * Reacts to seek bar drags by the user, once the audio service is set.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekListener7
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio94058 activity;
  
  ProgressSeekListener7(Audio94058 paramAudio94058)
  {
    this.activity = paramAudio94058;
  }
  
  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    // Programmatic progress updates are ignored. The service seeks only while playing the
    // activity's playlist, but the time label follows the drag either way.
    if ((paramBoolean) && (this.activity.audioService != null))
    {
      if (this.activity.isServicePlayingPlaylist()) {
        this.activity.audioService.seekTo(paramInt);
      }
      this.activity.setCurrentTime(TimeFormatter.format(paramInt));
    }
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar paramSeekBar) {}
  
  @Override
  public final void onStopTrackingTouch(SeekBar paramSeekBar) {}
}
