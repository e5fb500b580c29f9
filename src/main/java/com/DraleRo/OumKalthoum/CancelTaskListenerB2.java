/*
 * On dialog cancel it stops a running metadata task with interruption allowed, drops the pending
 * item and task reference, and removes dialog 3. With no task it does nothing.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskListenerB2
  implements DialogInterface.OnCancelListener
{
  final Audio94058 activity;
  
  CancelTaskListenerB2(Audio94058 paramAudio94058)
  {
    this.activity = paramAudio94058;
  }
  
  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    if (this.activity.metadataTask != null)
    {
      this.activity.metadataTask.cancel(true);
      this.activity.pendingItem = null;
      this.activity.metadataTask = null;
      this.activity.removeDialog(3);
    }
  }
}
