/*
 * Reads a media file's tags off the main thread and hands a TrackInfo to a listener.
 * doInBackground passes the first argument as a path or URL to loadMetadata. loadMetadata fills a
 * TrackInfoBuilder from MediaMetadataRetriever, and onPostExecute delivers the result unless the
 * task was cancelled. A null or empty path, or a runtime failure while reading, yields
 * TrackInfo.empty().
 */
package com.DraleRo.OumKalthoum;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;

public final class MetadataLoadTask extends AsyncTask implements TrackInfoTask {
    private OnMetadataLoadedListener listener;

    public MetadataLoadTask(OnMetadataLoadedListener onMetadataLoadedListener) {
        this.listener = onMetadataLoadedListener;
    }

    private static TrackInfo loadMetadata(String... strArr) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // Only the first argument is read; any further arguments are ignored.
        if (strArr[0] != null && strArr[0].length() > 0) {
            try {
                // From SDK 14 the overload that also takes request headers is used, here with an
                // empty map.
                if (Build.VERSION.SDK_INT >= 14) {
                    mediaMetadataRetriever.setDataSource(strArr[0], new HashMap());
                } else {
                    mediaMetadataRetriever.setDataSource(strArr[0]);
                }
                String extractMetadata = mediaMetadataRetriever.extractMetadata(7);
                String extractMetadata2 = mediaMetadataRetriever.extractMetadata(2);
                if (extractMetadata2 == null) {
                    // fall back to the album artist
                    extractMetadata2 = mediaMetadataRetriever.extractMetadata(13);
                }
                // extractMetadata returns null for an absent tag, and the builder receives such
                // values as they are.
                return new TrackInfoBuilder().title(extractMetadata).artist(extractMetadata2).album(mediaMetadataRetriever.extractMetadata(1)).year(mediaMetadataRetriever.extractMetadata(8)).duration(mediaMetadataRetriever.extractMetadata(9)).genre(mediaMetadataRetriever.extractMetadata(6)).build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    // Since API 29 release() may throw; the tags are already read.
                    e.printStackTrace();
                }
            }
        }
        return TrackInfo.empty();
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return loadMetadata((String) objArr[0]);
    }

    @Override
    protected final void onCancelled() {
        // Clearing the listener makes onPostExecute skip delivery even if it still runs.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        TrackInfo trackInfo = (TrackInfo) obj;
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded(trackInfo);
        }
    }
}
