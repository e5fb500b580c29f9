/*
 * Callback that receives the TrackInfo MetadataLoadTask delivers after loading tags.
 */
package com.DraleRo.OumKalthoum;

public interface OnMetadataLoadedListener {
    void onMetadataLoaded(TrackInfo trackInfo);
}
