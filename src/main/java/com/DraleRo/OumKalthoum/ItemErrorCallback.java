/*
 * Passes playback metadata for one item to the activity's onTrackMetadata. On error code -3 or -1
 * it keeps the message string in lastMetadataHtml, and it ignores any other code, so earlier
 * stored text stays.
 */
package com.DraleRo.OumKalthoum;

final class ItemErrorCallback implements PlaybackListener2
{
    final Audio95480 activity;
    final AudioItem item;
    
    ItemErrorCallback(final Audio95480 activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onMetadata(final TrackMetadata trackMetadata) {
        this.activity.onTrackMetadata(this.item, trackMetadata);
    }
    
    @Override
    public final void onError(final String s, final int n) {
        new StringBuilder("onError: ").append(n).append(" for: ").append(s);
        switch (n) {
            case -3:
            case -1: {
                this.activity.lastMetadataHtml = s;
                break;
            }
            default: {
                break;
            }
        }
    }
}
