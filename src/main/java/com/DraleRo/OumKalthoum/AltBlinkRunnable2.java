/*
 * Blinks the current-time label: each run shows it when trackInfoLoaded is true and hides it
 * otherwise, then inverts that flag so the next run does the opposite.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class AltBlinkRunnable2 implements Runnable {
  final Audio95419 audio;
  
  AltBlinkRunnable2(Audio95419 paramAudio95419) {
    this.audio = paramAudio95419;
  }
  
  public final void run() {
    // Without a label, the flag is left untouched.
    if (this.audio.currentTimeView != null) {
      if (this.audio.trackInfoLoaded) {
        this.audio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        this.audio.currentTimeView.setVisibility(View.INVISIBLE);
      } 
      boolean bool;
      Audio95419 audio95419 = this.audio;
      if (!audio95419.trackInfoLoaded) {
        bool = true;
      } else {
        bool = false;
      } 
      audio95419.trackInfoLoaded = bool;
    } 
  }
}
