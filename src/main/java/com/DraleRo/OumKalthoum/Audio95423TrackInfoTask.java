/*
 * Fallback posted when richer track info for an Audio95423 item is unavailable. It clears the
 * loading state and opens the track-info dialog with only what the item itself holds.
 */
package com.DraleRo.OumKalthoum;

final class Audio95423TrackInfoTask
implements Runnable {
    final Audio95423 audio;
    final AudioItem item;

    Audio95423TrackInfoTask(Audio95423 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Fallback that shows dialog 2 with only the item's title and details. Artist, album, year and
     * shoutcast are blanked.
     */
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        // Here the dialog reset runs before the fields are filled, not after the refresh.
        this.audio.trackInfoLoader = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // Reset so the dialog opens scrolled to the top.
        this.audio.trackInfoScrollY = 0;
        // Set before showDialog(2), so the flag already reads true when the dialog is requested.
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
