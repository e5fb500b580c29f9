/*
 * Blinks the activity's current-time label, using the activity's autoPlay flag as the blink phase.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnable19
  implements Runnable
{
  final Audio94058 activity;
  
  BlinkRunnable19(Audio94058 paramAudio94058)
  {
    this.activity = paramAudio94058;
  }
  
  /* Toggles the visibility of the current-time label on each run. */
  @Override
  public final void run()
  {
    if (this.activity.timeCurrent != null)
    {
      // A true flag shows the label before being flipped, so successive runs go shown, hidden,
      // shown.
      if (this.activity.autoPlay) {
        this.activity.timeCurrent.setVisibility(View.VISIBLE);
      } else {
        this.activity.timeCurrent.setVisibility(View.INVISIBLE);
      }
      this.activity.autoPlay = !this.activity.autoPlay;
    }
  }
}
