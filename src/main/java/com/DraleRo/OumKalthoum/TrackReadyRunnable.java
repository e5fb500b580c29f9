/*
 * Shows stream details for one Audio95500 item. Dialog 3 is removed and showStreamInfo fills the
 * fields from the metadata. The scroll position is then reset, trackInfoShowing is set and dialog
 * 2 is opened.
 */
package com.DraleRo.OumKalthoum;

final class TrackReadyRunnable
    implements Runnable
{
    final Audio95500 audio;
    final AudioItem item;
    final TrackMetadata response;

    TrackReadyRunnable(Audio95500 audio, AudioItem item, TrackMetadata trackmetadata)
    {
        this.audio = audio;
        this.item = item;
        response = trackmetadata;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.showStreamInfo(item, response);
        audio.trackInfoScrollY = 0;
        audio.trackInfoShowing = true;
        audio.showDialog(2);
    }
}
