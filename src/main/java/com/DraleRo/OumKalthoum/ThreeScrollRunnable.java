/*
 * Scrolls the given ScrollView to the vertical offset kept in Audio94050.trackInfoScrollY; the
 * track-info runnables set that offset to 0 before showing dialog 2.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ThreeScrollRunnable implements Runnable {
  final Audio94050 activity;
  final ScrollView scrollView;

  ThreeScrollRunnable(Audio94050 activity, ScrollView scrollView) { this.activity = activity; this.scrollView = scrollView; }

  @Override
  public void run() {
    // Restores the saved vertical offset. The horizontal offset is always reset to 0.
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }
}
