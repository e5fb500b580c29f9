/*
 * When its dialog is cancelled during a metadata load, calls cancel(true) on the loader, clears
 * metadataLoader and pendingItem, and removes dialog 3. With no loader, it does nothing.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class LoadCancelListener6 implements DialogInterface.OnCancelListener {
  final Audio95418 audio;
  
  LoadCancelListener6(Audio95418 paramAudio95418) {
    this.audio = paramAudio95418;
  }
  
  public final void onCancel(DialogInterface paramDialogInterface) {
    if (this.audio.metadataLoader != null) {
      this.audio.metadataLoader.cancel(true);
      this.audio.metadataLoader = null;
      this.audio.pendingItem = null;
      this.audio.removeDialog(3);
    } 
  }
}
