/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info string.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorRunnableA
  implements Runnable
{
  final Audio94057 activity;
  
  TrackInfoErrorRunnableA(Audio94057 paramAudio94057)
  {
    this.activity = paramAudio94057;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
