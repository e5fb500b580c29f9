/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched;
 * audio.metadataTask and audio.pendingItem are left unchanged.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorRunnable14 implements Runnable
{
    final Audio95414 audio;
    
    TrackInfoErrorRunnable14(Audio95414 activity)
    {
        audio = activity;
    }
    
    @Override
    public void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
