/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY, with x fixed at 0; the offset
 * is read when the runnable runs, not when it is built.
 */
package com.DraleRo.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
   final Audio95475 activity;
   final ScrollView view;

   ScrollToPositionRunnable(Audio95475 activity, ScrollView view) {
      this.activity = activity;
      this.view = view;
   }

   @Override
   public final void run() {
      this.view.scrollTo(0, this.activity.trackInfoScrollY);
   }
}
