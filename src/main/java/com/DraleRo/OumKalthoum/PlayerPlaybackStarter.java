/*
 * Opens the track-info dialog for one item without any metadata. It closes dialog 3 and clears the
 * pending item and the current task. Next it copies only the item's title and description, empties
 * every other field, and shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

/**
 * Fallback when metadata fails: the dialog still opens, showing only the item's title and
 * description.
 */
final class PlayerPlaybackStarter implements Runnable {
    final AudioItem item;
    final Audio95428 activity;

    PlayerPlaybackStarter(Audio95428 audio95428, AudioItem audioItem) {
        this.activity = audio95428;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed first so the two dialogs never show at once.
        this.activity.removeDialog(3);
        this.activity.clearPendingItem();
        // The task is cleared here before the fields are set, unlike the metadata handler, which
        // clears it just before showDialog.
        this.activity.clearCurrentTask();
        this.activity.trackInfoTitle = this.item.getTitle();
        // Artist, album, year and shoutcast are emptied so that values left from an earlier track
        // never appear.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // The views read the fields, so they are refreshed only after every field is set.
        this.activity.resetTrackInfoScrollY();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
