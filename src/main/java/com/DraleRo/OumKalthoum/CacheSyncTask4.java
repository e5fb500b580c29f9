package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** AsyncTask class used for synchronizing AudioCache item's state with player service, and to remove
 * cached files for items in playlist, if user deleted them from cache. */
final class CacheSyncTask4 extends AsyncTask {
    /**
     * Must be set before execute(), because doInBackground reads its playlist and services without
     * a null check on it.
     */
    Audio95500 audio;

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

        // Both references are read once into locals, so the whole pass works on one snapshot even
        // if the activity's fields change meanwhile.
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

            // Settings are read once per pass, so a change made while the loop runs takes effect
            // only on the next run.
            keepOnSDCard = CacheSettings.isCacheEnabled();
            allowCellularDownloads = CacheSettings.isAutoDownloadEnabled();
            AudioService audioService = audio.audioService;

            if (audioService != null) {
                // If the activity's playlist is not the one the service holds, curItem is the
                // empty item: no entry counts as current, and no entry gets the service's state
                // copied to it.
                itemIsInPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                curItem = itemIsInPlaylist? audioService.getCurrentItem() : AudioItem.empty();

                int size = playlist.size();
                // Cancellation is checked before each item, so a cancelled task stops between
                // items rather than in the middle of one.
                for (int i = 0; i < size && ! isCancelled(); i++) {
                    // Null entries are skipped.
                    if ((playlistItem = playlist.getItem(i)) != null) {
                        itemID = playlistItem.getUri();
                        itemIsCurrent = playlistItem.isSameAs(curItem);
                        if (cacheService.hasItem(itemID)) { // If cache item is in cache index
                            cacheItem = cacheService.getCacheItem(itemID);
                            if (cacheItem.isCached()) {    // and is cached
                                // Check if need to delete cached file
                                if (! keepOnSDCard || ! audio.isCached(itemID)) {
                                    // The cached flag is cleared when files are not kept on the SD
                                    // card, or when isCached returns false for this ID.
                                    cacheService.setCached(itemID, false);
                                    updated = true;     // done so reflect change in UI
                                }
                            }
                            // Is item queued for caching?
                            cacheState = cacheItem.getState();
                            // Queued items start downloading only when cellular downloads are
                            // allowed, and are not restarted while their download is running. A
                            // PLAYING or STREAMING entry that is not the service's current item is
                            // reset to STOPPED.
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
                        // Runs even when the item is not in the cache index. If the service is
                        // neither playing nor paused, the status is left as it is.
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
                // Without a player service, only the cached-file check runs; no states are reset
                // or set.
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
            // With no playlist or no cache service, nothing changes and the list is not refreshed.
            updated = false;
            if (playlist != null) {
                // Cache service is not bound
            }
        }
        // Tells onPostExecute whether the list needs redrawing.
        return new Boolean(updated);
    }

    /** Update UI with the load result */
    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread. A cancelled task, or a pass with no changes, skips the refresh.
        if (! isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter adapter;

            adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
