/*
 * Handles a click on any dialog button, whatever its index, by setting the activity's
 * showingTrackInfo flag to false.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class ClickResetListenerA
  implements DialogInterface.OnClickListener
{
  final Audio94057 activity;
  
  ClickResetListenerA(Audio94057 paramAudio94057)
  {
    this.activity = paramAudio94057;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.showingTrackInfo = false;
  }
}
