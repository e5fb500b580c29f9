/*
 * On dialog cancel it only sets the activity's showingTrackInfo flag back to false; the dialog and
 * any task stay untouched.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelResetListenerA
  implements DialogInterface.OnCancelListener
{
  final Audio94057 activity;
  
  CancelResetListenerA(Audio94057 paramAudio94057)
  {
    this.activity = paramAudio94057;
  }
  
  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.activity.showingTrackInfo = false;
  }
}
