package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/*
 * Background task that updates the cache flags and play states of the playlist
 * items; it stops early when cancelled.
 */
final class CacheRefreshTaskV2 extends AsyncTask<Object, Object, Object> {
    /**
     * Must be set before execute(); doInBackground and onPostExecute use it without a null check.
     */
    Audio95485 activity;
    
    @Override
    protected final Object doInBackground(final Object... unused) {
        // Read once into a local so the whole pass works on the same activity reference.
        final Audio95485 activity = this.activity;
        /*
         * Sanity checks.
         */
        if ((activity.m_Playlist == null) || (activity.m_AudioCacheService == null)) {
            // Without a playlist or a cache service there is nothing to update, so false is
            // returned and onPostExecute leaves the list alone.
            boolean updateList = false;
            return new Boolean(updateList);
        }
        
        // Both settings are read once, so every item in this pass is judged by the same values.
        final boolean removePlayed = CacheSettings.isCacheEnabled();
        final boolean queueAll = CacheSettings.isAutoDownloadEnabled();
        /*
         * If the playback service is connected, compare its playlist with the
         * displayed one to find the item that is currently playing.
         */
        AudioItem currentItem;
        if (activity.m_Service != null) {
            final Playlist runningPlaylist = activity.m_Service.getPlaylist();
            final boolean isRunningPlaylist = activity.m_Playlist.isSamePlaylist(runningPlaylist);
            if (isRunningPlaylist) {
                currentItem = activity.m_Service.getCurrentItem();
            } else {
                // When the service runs another playlist, no item here may count as current;
                // isCurrentItem is also gated by isRunningPlaylist below.
                currentItem = AudioItem.empty();
            }
            /*
             * Go through the entire playlist once, updating the cache flag and
             * state of each cached item and the state of the current item.
             */
            final int nItems = activity.m_Playlist.size();
            boolean updateList = false;
            AudioItem item;
            // Cancellation is checked before each item, so a cancelled pass stops midway and keeps
            // the service changes already made.
            for (int i = 0; (i < nItems) && !isCancelled(); i += 1) {
                item = activity.m_Playlist.getItem(i);
                if (item == null) {
                    // Null entries are skipped and do not end the pass.
                    continue;
                }
                final String itemId = item.getUri();
                final boolean isCurrentItem = item.isSameAs(currentItem);
                if (activity.m_AudioCacheService.hasItem(itemId)) {
                    final CacheItem cacheRecord = activity.m_AudioCacheService.getCacheItem(itemId);
                    // The cached flag is kept only when removePlayed is true and the item was
                    // played; with removePlayed false every cached item loses it.
                    if (cacheRecord.isCached()
                            && (!removePlayed || !activity.isCached(itemId))) {
                        activity.m_AudioCacheService.setCached(itemId, false);
                        updateList = true;
                    }
                    final CacheState state = cacheRecord.getState();
                    // QUEUED items are handled only here, so they never reach the
                    // PLAYING/STREAMING reset; local or already cached items stay queued.
                    if (queueAll && state == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getSource().isLiveStream()) {
                            activity.m_AudioCacheService.startDownload(item.getUri(), false,
                                    false);
                        }
                    } else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                        // A PLAYING or STREAMING mark survives only on the service's current item
                        // of this same playlist; every other item goes to STOPPED.
                        if ((!isRunningPlaylist) || !isCurrentItem) {
                            /*
                             * Clear PLAYING status from any items that still
                             * have that status when we are not currently
                             * playing that item from the service
                             */
                            activity.m_AudioCacheService.setStatus(itemId, CacheState.STOPPED);
                            updateList = true;
                        }
                    }
                }
                // Runs even when the cache service has no record for the item, so the current item
                // always gets its live state.
                if (isRunningPlaylist && isCurrentItem) {
                    /*
                     * Update the state of the current item if it is
                     * playing/paused; audioService is known to be non-null
                     * here from the outer conditional.
                     */
                    if (activity.m_Service.isPlaying()) {
                        // A playing item is marked STREAMING or PLAYING; a stopped item keeps its
                        // state.
                        if (activity.m_Service.isStreaming()) {
                            activity.m_AudioCacheService.setStatus(itemId, CacheState.STREAMING);
                            updateList = true;
                        } else {
                            activity.m_AudioCacheService.setStatus(itemId, CacheState.PLAYING);
                            updateList = true;
                        } // if
                    } else if (activity.m_Service.isPaused()) {
                        activity.m_AudioCacheService.setStatus(itemId, CacheState.PAUSED);
                        updateList = true;
                    }
                }
            } // for i
            return new Boolean(updateList);
        } else {
            // Without the playback service no item can be current, so only cached flags change and
            // play states are left as they are.
            final int nItems = activity.m_Playlist.size();
            boolean updateList = false;
            AudioItem item;
            for (int i = 0; (i < nItems) && !isCancelled(); i += 1) {
                item = activity.m_Playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                final String itemId = item.getUri();
                if (activity.m_AudioCacheService.hasItem(itemId)) {
                    final CacheItem cacheRecord = activity.m_AudioCacheService.getCacheItem(itemId);
                    if (cacheRecord.isCached()
                            && (!removePlayed || !activity.isCached(itemId))) {
                        activity.m_AudioCacheService.setCached(itemId, false);
                        updateList = true;
                    }
                }
            } // for i
            return new Boolean(updateList);
        }
    }

    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final void onPostExecute(final Object data) {
        // Always a Boolean, as every return path in doInBackground yields one.
        final Boolean updateList = (Boolean) data;
        if (!isCancelled() && updateList) {
            // With no adapter the changes stay in the cache service only.
            final BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
