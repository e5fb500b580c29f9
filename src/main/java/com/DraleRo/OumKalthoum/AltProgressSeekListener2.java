/*
 * Handles only seek bar moves made by the user while a service is present. The service seeks only
 * while isPlaybackActive holds, but the time label follows the thumb in either case.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class AltProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {
  final Audio95419 audio;
  
  AltProgressSeekListener2(Audio95419 paramAudio95419) {
    this.audio = paramAudio95419;
  }
  
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
    if (paramBoolean && this.audio.audioService != null) {
      if (this.audio.isPlaybackActive())
        this.audio.audioService.seekTo(paramInt); 
      this.audio.setCurrentTime(TimeFormatter.format(paramInt));
    } 
  }
  
  public final void onStartTrackingTouch(SeekBar paramSeekBar) {}
  
  public final void onStopTrackingTouch(SeekBar paramSeekBar) {}
}
