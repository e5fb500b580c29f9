/*
 * Handles a click on any button, ignoring which one, by setting the activity's showingTrackInfo
 * flag back to false.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class ClickResetListenerB
  implements DialogInterface.OnClickListener
{
  final Audio94058 activity;
  
  ClickResetListenerB(Audio94058 paramAudio94058)
  {
    this.activity = paramAudio94058;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.showingTrackInfo = false;
  }
}
