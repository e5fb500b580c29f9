package com.DraleRo.OumKalthoum;

/**
 * Runnable that fills in the track info for an item, shows the info dialog
 * and sets the background image for the item.
 */
final class PlayItemRunnable implements Runnable {

    final Audio94036 audio;
    final AudioItem item;
    final TrackMetadata result;

    PlayItemRunnable(Audio94036 audio, AudioItem item, TrackMetadata result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        // Track info is posted before the views update. The background image is set from the
        // item's URL only after dialog 2 is shown.
        this.audio.removeDialog(3);
        Audio94036.postTrackInfo(this.audio, this.item, this.result);
        Audio94036.updateTrackInfoViews(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Audio94036.setBackgroundImage(this.audio, this.item.getUrl());
    }
}
