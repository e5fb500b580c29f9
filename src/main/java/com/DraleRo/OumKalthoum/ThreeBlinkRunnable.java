/*
 * Each run shows Audio94050's current-time label if pendingRefresh is true and hides it if false,
 * then flips the flag, so successive runs alternate show, hide, show; a null label leaves the flag
 * untouched.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class ThreeBlinkRunnable implements Runnable {
  final Audio94050 activity;

  ThreeBlinkRunnable(Audio94050 activity) { this.activity = activity; }
  
  @Override
  public void run() {
    // Each run flips visibility once. pendingRefresh holds the phase, and the label blinks only if
    // this runnable is reposted.
    if (activity.timeCurrent != null) {
      // Blink the current time indicator
      if (activity.pendingRefresh)
        activity.timeCurrent.setVisibility(View.VISIBLE);
      else
        activity.timeCurrent.setVisibility(View.INVISIBLE);

      activity.pendingRefresh = !activity.pendingRefresh;
    }
  }
}
