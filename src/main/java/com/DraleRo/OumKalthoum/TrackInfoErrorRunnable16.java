/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info text, using the
 * activity as context.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorRunnable16 implements Runnable {
  final Audio95418 audio;
  
  TrackInfoErrorRunnable16(Audio95418 paramAudio95418) {
    this.audio = paramAudio95418;
  }
  
  public final void run() {
    this.audio.removeDialog(3);
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
