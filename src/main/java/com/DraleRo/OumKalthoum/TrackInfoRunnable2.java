/*
 * Shows Audio95486's track-info dialog built from the item alone: it removes dialog 3, resets and
 * clears the task, sets title and description (as trackInfoLink), blanks the other fields,
 * refreshes the views and shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoRunnable2 implements Runnable {
    final Audio95486 audio;

    final AudioItem item;

    TrackInfoRunnable2(Audio95486 audio95486, AudioItem item)
    {
        super();

        this.audio = audio95486;
        this.item = item;
    }

    @Override
    public final void run()
    {
        this.audio.removeDialog(3);
        // Reset and task clearing come before the assignments so none of these fields is
        // overwritten.
        this.audio.resetTrackInfo();
        this.audio.clearTrackInfoTask();

        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoLink = this.item.getDescription();
        // The views are refreshed before the dialog opens, so they show the blanked values.
        this.audio.refreshTrackInfoViews();
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);

    }
}
