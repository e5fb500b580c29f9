/*
 * Clears showingTrackInfo when any button of its dialog is clicked; the button index is ignored.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogClickListener8 implements DialogInterface.OnClickListener {
  final Audio95418 audio;
  
  DialogClickListener8(Audio95418 paramAudio95418) {
    this.audio = paramAudio95418;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    this.audio.showingTrackInfo = false;
  }
}
