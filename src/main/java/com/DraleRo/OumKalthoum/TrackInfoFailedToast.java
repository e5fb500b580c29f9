/*
 * Removes dialog 3 from Audio95499 and shows a long toast saying the track info could not be
 * fetched, using the activity as the context.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class TrackInfoFailedToast
    implements Runnable
{
    final Audio95499 audio;

    TrackInfoFailedToast(Audio95499 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
