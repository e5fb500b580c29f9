/*
 * Clears the pending load state and fills the activity's track info with the item's title and
 * description, leaving artist, album, year and Shoutcast blank, then swaps dialog 3 for dialog 2.
 */
package com.DraleRo.OumKalthoum;

/*
 * Shows the track info dialog with only the title and URL filled in.
 */
final class TrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Audio95485 audio;
    
    TrackInfoRunnable(final Audio95485 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.m_PendingTask = null;
        this.audio.m_PendingItem = null;
        this.audio.m_TrackInfoTitle = this.item.getTitle();
        this.audio.m_TrackInfoArtist = "";
        this.audio.m_TrackInfoAlbum = "";
        this.audio.m_TrackInfoYear = "";
        this.audio.m_TrackInfoShoutcast = "";
        this.audio.m_TrackInfoDescription = this.item.getDescription();
        // ScrollToPositionRunnable5 scrolls to this value, so 0 brings the shown info back to the
        // top.
        this.audio.m_TrackInfoScrollY = 0;
        this.audio.m_ShowingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
