/*
 * Receives the outcome of loading one track for the activity. Metadata is passed to showTrackInfo
 * together with the item fixed at construction. An error can record the failing input in the
 * activity's lastHtml field.
 */
package com.DraleRo.OumKalthoum;

/**
 * Bridges track-loading results back to the activity for one fixed item.
 */
final class PlayerLoadCallback implements PlaybackListener2 {
    final AudioItem item;
    final Audio95428 activity;

    PlayerLoadCallback(Audio95428 audio95428, AudioItem audioItem) {
        this.activity = audio95428;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata trackMetadata) {
        // The item comes from this callback, not from the metadata, so every callback stays tied
        // to the item it was built for.
        this.activity.showTrackInfo(this.item, trackMetadata);
    }

    @Override
    public final void onError(String str, int i) {
        String message = "onError: " + i + " for: " + str;
        // Only codes -3 and -1 keep the failing input in lastHtml. Any other code is dropped
        // without effect.
        switch (i) {
            case -3:
            case -1:
                // Example: onError("x", -1) sets lastHtml to "x", while onError("x", 2) leaves
                // lastHtml as it was.
                this.activity.lastHtml = str;
                return;
            default:
                return;
        }
    }
}
