/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, for example with the
 * back key.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogCancelListener11 implements DialogInterface.OnCancelListener {
  final Audio95418 audio;
  
  DialogCancelListener11(Audio95418 paramAudio95418) {
    this.audio = paramAudio95418;
  }
  
  public final void onCancel(DialogInterface paramDialogInterface) {
    this.audio.showingTrackInfo = false;
  }
}
