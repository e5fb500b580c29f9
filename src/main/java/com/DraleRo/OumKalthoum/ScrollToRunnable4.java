/*
 * Scrolls its view to x 0 and y trackInfoScrollY; the offset is read when run executes, not when
 * the runnable is built.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToRunnable4 implements Runnable {
  final Audio95418 audio;
  
  final ScrollView view;
  
  ScrollToRunnable4(Audio95418 paramAudio95418, ScrollView paramScrollView) {
    this.audio = paramAudio95418;
    this.view = paramScrollView;
  }
  
  public final void run() {
    this.view.scrollTo(0, this.audio.trackInfoScrollY);
  }
}
