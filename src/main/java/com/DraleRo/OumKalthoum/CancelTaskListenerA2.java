/*
 * On dialog cancel it stops a running track info task with interruption allowed, drops the pending
 * item and task reference, and removes dialog 3. With no task it does nothing.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskListenerA2
  implements DialogInterface.OnCancelListener
{
  final Audio94057 activity;
  
  CancelTaskListenerA2(Audio94057 paramAudio94057)
  {
    this.activity = paramAudio94057;
  }
  
  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    if (this.activity.trackInfoTask != null)
    {
      this.activity.trackInfoTask.cancel(true);
      this.activity.pendingItem = null;
      this.activity.trackInfoTask = null;
      this.activity.removeDialog(3);
    }
  }
}
