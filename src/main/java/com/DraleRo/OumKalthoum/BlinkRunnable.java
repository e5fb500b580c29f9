/*
 * Makes the activity's current-time view blink: each run applies blinkVisible to the view's
 * visibility and then inverts the flag, so successive runs alternate visible and invisible.
 * Nothing happens while currentTimeView is null.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;

final class BlinkRunnable implements Runnable {
   final Audio95476 activity;

   BlinkRunnable(Audio95476 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.currentTimeView != null) {
         if(this.activity.blinkVisible) {
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.activity.currentTimeView.setVisibility(View.INVISIBLE);
         }

         Audio95476 target = this.activity;
         boolean nextVisible;
         if(!this.activity.blinkVisible) {
            nextVisible = true;
         } else {
            nextVisible = false;
         }

         target.blinkVisible = nextVisible;
      }

   }
}
