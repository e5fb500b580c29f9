/*
 * Acts only on seek bar moves made by the user while a service is present. The service seeks only
 * while isPlayingPlaylist holds, but the time label tracks the thumb regardless.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekListener10 implements SeekBar.OnSeekBarChangeListener {
  final Audio95418 audio;
  
  ProgressSeekListener10(Audio95418 paramAudio95418) {
    this.audio = paramAudio95418;
  }
  
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
    if (paramBoolean && this.audio.audioService != null) {
      if (this.audio.isPlayingPlaylist())
        this.audio.audioService.seekTo(paramInt); 
      this.audio.setCurrentTime(TimeFormatter.format(paramInt));
    } 
  }
  
  public final void onStartTrackingTouch(SeekBar paramSeekBar) {}
  
  public final void onStopTrackingTouch(SeekBar paramSeekBar) {}
}
