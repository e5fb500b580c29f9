/*
 * Restores a scroll position by scrolling the held ScrollView to the activity's trackInfoScrollY,
 * with the horizontal offset always 0.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollRunnableA
  implements Runnable
{
  final Audio94057 activity;
  final ScrollView scrollView;
  
  ScrollRunnableA(Audio94057 paramAudio94057, ScrollView paramScrollView)
  {
    this.activity = paramAudio94057;
    this.scrollView = paramScrollView;
  }
  
  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
  }
}
