/*
 * On dialog cancel it only sets the activity's showingTrackInfo flag back to false, touching
 * neither the dialog nor any task.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelResetListenerB
  implements DialogInterface.OnCancelListener
{
  final Audio94058 activity;
  
  CancelResetListenerB(Audio94058 paramAudio94058)
  {
    this.activity = paramAudio94058;
  }
  
  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.activity.showingTrackInfo = false;
  }
}
