package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnable25 implements Runnable {
  final Audio95418 audio;
  
  BlinkRunnable25(Audio95418 paramAudio95418) {
    this.audio = paramAudio95418;
  }
  
  /**
   * Each run shows or hides the time label, then flips metadataPending, so repeated runs make it
   * blink.
   */
  public final void run() {
    if (this.audio.currentTimeView != null) {
      if (this.audio.metadataPending) {
        this.audio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        this.audio.currentTimeView.setVisibility(View.INVISIBLE);
      } 
      boolean bool;
      Audio95418 audio95418 = this.audio;
      if (!audio95418.metadataPending) {
        bool = true;
      } else {
        bool = false;
      } 
      audio95418.metadataPending = bool;
    } 
  }
}
