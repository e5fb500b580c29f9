package com.DraleRo.OumKalthoum;

/**
 * Shows the track info dialog with only the item's title and link and no metadata.
 */
final class ShowTrackInfoTaskAlt
    implements Runnable
{
    final Audio95500 audio;
    final AudioItem item;

    ShowTrackInfoTaskAlt(Audio95500 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio95500.clearTrackInfo(audio);
        // Here the display update runs before the fields are set and while trackInfoShowing still
        // holds its earlier value.
        Audio95500.updateTrackInfoDisplay(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoLink = item.getDescription();
        Audio95500.refreshTrackInfoViews(audio);
        audio.trackInfoShowing = true;
        audio.showDialog(2);
    }
}
