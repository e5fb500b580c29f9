/*
 * Cancel listener for Audio94050's wait dialog: it cancels the running info load, forgets the item
 * and the task, and removes dialog 3.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class ThreeCancelTaskListener implements DialogInterface.OnCancelListener {
  final Audio94050 activity;

  ThreeCancelTaskListener(Audio94050 activity) { this.activity = activity; }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Cancelling the wait dialog stops a running info load. With no task, nothing is undone.
    if (activity.infoLoadTask != null) {
      // cancel(true) also allows the worker thread to be interrupted.
      activity.infoLoadTask.cancel(true);
      activity.trackInfoItem = null;
      activity.infoLoadTask = null;
      activity.removeDialog(3);
    }
  }
}
