/*
 * Scrolls the held ScrollView to the activity's saved scrollY, always keeping the horizontal
 * offset at 0.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollRunnableB
  implements Runnable
{
  final Audio94058 activity;
  final ScrollView scrollView;
  
  ScrollRunnableB(Audio94058 paramAudio94058, ScrollView paramScrollView)
  {
    this.activity = paramAudio94058;
    this.scrollView = paramScrollView;
  }
  
  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.activity.scrollY);
  }
}
