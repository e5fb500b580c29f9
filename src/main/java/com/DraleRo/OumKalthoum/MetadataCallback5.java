/*
 * Receives the task results for one item and relays them to Audio94038. Metadata goes to
 * postTrackInfo together with the item stored at construction; some error codes are remembered in
 * lastHtml.
 */
package com.DraleRo.OumKalthoum;

/**
 * Live-stream metadata callback for one item of Audio94038.
 */
final class MetadataCallback5 implements PlaybackListener2
{
    final Audio94038 activity;
    final AudioItem item;

    MetadataCallback5(final Audio94038 activity, final AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(final TrackMetadata metadata)
    {
        activity.postTrackInfo(item, metadata);
    }

    @Override
    public final void onError(final String url, final int code)
    {
        // Codes -1 and -3 mark the url as bad in lastHtml, so it is not fetched again.
        switch (code)
        {
        case -3:
        case -1:
            activity.lastHtml = url;
            break;
        // Code -2, a network failure, and any other code leave lastHtml unchanged.
        default:
            break;
        }
    }
}
