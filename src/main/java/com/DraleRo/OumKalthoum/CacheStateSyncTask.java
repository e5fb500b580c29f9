package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** AsyncTask class used for synchronizing AudioCache item's state with player service, and to remove
 * cached files for items in playlist, if user deleted them from cache. */
final class CacheStateSyncTask extends AsyncTask {
    /**
     * Set this before execute(), because doInBackground dereferences it without checking for null.
     */
    Audio95501 audio;

    /* AsyncTask definitions */

    @Override
    protected final void onCancelled() {
    }

    /** Execute task in background */
    @Override
    protected final Object doInBackground(Object... params) {
        Playlist playlist;
        AudioCacheService cacheService;
        boolean updated;

        // Both fields are copied into locals once, so the pass uses a single snapshot even if the
        // activity replaces them.
        playlist = audio.playlist;
        cacheService = audio.cacheService;
        if (playlist != null && cacheService != null) {
            updated = false;

            // Get current service states
            boolean allowCellularDownloads, keepOnSDCard, itemIsCurrent, itemIsInPlaylist;
            String itemID;
            AudioItem playlistItem, curItem;
            CacheItem cacheItem;
            CacheState cacheState;

            // Settings are sampled once per run; changes made mid-pass apply on the next run.
            keepOnSDCard = CacheSettings.isCacheEnabled();
            allowCellularDownloads = CacheSettings.isAutoDownloadEnabled();
            AudioService audioService = audio.audioService;

            if (audioService != null) {
                // If this playlist is not the service's, curItem is the empty item, so nothing
                // matches as current and no status is copied from the service.
                itemIsInPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                curItem = itemIsInPlaylist? audioService.getCurrentItem() : AudioItem.empty();

                int size = playlist.size();
                // isCancelled() is checked before each item, so cancellation takes effect between
                // items.
                for (int i = 0; i < size && ! isCancelled(); i++) {
                    // Null playlist entries are skipped.
                    if ((playlistItem = playlist.getItem(i)) != null) {
                        itemID = playlistItem.getUri();
                        itemIsCurrent = playlistItem.isSameAs(curItem);
                        if (cacheService.hasItem(itemID)) { // If cache item is in cache index
                            cacheItem = cacheService.getCacheItem(itemID);
                            if (cacheItem.isCached()) {    // and is cached
                                // Check if need to delete cached file
                                if (! keepOnSDCard || ! audio.isCached(itemID)) {
                                    // The cached flag is cleared unless files are kept on the SD
                                    // card and isCached returns true for this ID.
                                    cacheService.setCached(itemID, false);
                                    updated = true;     // done so reflect change in UI
                                }
                            }
                            // Is item queued for caching?
                            cacheState = cacheItem.getState();
                            // A queued item starts downloading only when cellular downloads are
                            // allowed and its download is not already running. Otherwise, a
                            // PLAYING or STREAMING entry that is not current is reset to STOPPED.
                            if (allowCellularDownloads && cacheState == CacheState.QUEUED) {
                                if (playlistItem.isCacheable() && !playlistItem.getSource().isLiveStream()) {
                                    // Start download
                                    cacheService.startDownload(playlistItem.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) &&
                                    (! itemIsInPlaylist || ! itemIsCurrent)) {
                                // Set item state to 'stopped'
                                cacheService.setStatus(itemID, CacheState.STOPPED);
                                updated = true;    // done so reflect change in UI
                            }
                        }
                        // Runs even for items absent from the cache index. If the service is
                        // neither playing nor paused, the status is left unchanged.
                        if (itemIsInPlaylist && itemIsCurrent) {
                            // Modify cache item's status to match that of audio service
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    cacheService.setStatus(itemID, CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    cacheService.setStatus(itemID, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else if (audioService.isPaused()) {
                                cacheService.setStatus(itemID, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            } else {    // Audio service not available, so remove any leftover cached files
                // With no player service, only stale cached files are handled; no status is
                // touched.
                int size = playlist.size();
                for (int i = 0; i < size && ! isCancelled(); i++) {
                    if ((playlistItem = playlist.getItem(i)) != null) {
                        itemID = playlistItem.getUri();
                        if (cacheService.hasItem(itemID)) { // If cache item is in cache index
                            cacheItem = cacheService.getCacheItem(itemID);
                            if (cacheItem.isCached()) {    // and is cached
                                // Check if need to delete cached file
                                if (! keepOnSDCard || ! audio.isCached(itemID)) {
                                    cacheService.setCached(itemID, false);
                                    updated = true;    // done so reflect change in UI
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // A missing playlist or cache service changes nothing and skips the list refresh.
            updated = false;
            if (playlist != null) {
                // Cache service is not bound
            }
        }
        // Tells onPostExecute whether the list must be redrawn.
        return new Boolean(updated);
    }

    /** Update UI with the load result */
    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread. Cancelled runs, and runs with no changes, leave the list as it
        // is.
        if (! isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter adapter;

            adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
