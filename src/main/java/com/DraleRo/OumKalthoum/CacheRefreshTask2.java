/*
 * Runs in the background over each playlist item, clearing cached flags according to the cache
 * setting, stopping items marked playing or streaming that are no longer current, and setting the
 * current item's state from the player. It returns whether anything changed, so onPostExecute can
 * refresh the list on the UI thread. With no audio service, only cached flags are cleared; with no
 * playlist or cache service, nothing is done.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Updates the cache states of the playlist items (Audio95476)
final class CacheRefreshTask2 extends AsyncTask {
    /**
     * Must be set before execute(); doInBackground reads it without a null check.
     */
    Audio95476 audio;

    /**
     * Nothing to undo on cancel: the loops poll isCancelled() and stop early, and onPostExecute
     * skips the refresh.
     */
    @Override
    protected void onCancelled () {
    }

    @Override
    protected Object doInBackground(Object[] objs) {
        boolean result;
        if (audio.playlist != null && audio.audioCacheService != null) {
            // When isCacheEnabled() is true, cached items that are still in use keep their cached
            // flag. When it is false, every cached item is unflagged.
            final boolean autoDelete = CacheSettings.isCacheEnabled();
            final boolean cacheUnchecked = CacheSettings.isAutoDownloadEnabled();
            result = false;
            int itemIndex = 0;
            if (audio.audioService != null) {
                // When this playlist is not the one loaded in the service, every PLAYING or
                // STREAMING item is set to STOPPED and no item gets a new player state.
                final boolean isPlayingList = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem currentItem;
                if (isPlayingList) {
                    currentItem = audio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int numItems = audio.playlist.size();
                while(itemIndex < numItems && !isCancelled()) {
                    AudioItem item = audio.playlist.getItem(itemIndex);
                    if (item != null) {
                        String itemUrl = item.getUri();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if (audio.audioCacheService.hasItem(itemUrl)) {
                            CacheItem cachedItem = audio.audioCacheService.getCacheItem(itemUrl);
                            CacheState cacheStatus;
                            if (cachedItem.isCached() && (!autoDelete || !audio.isTrackCached(itemUrl))) {
                                audio.audioCacheService.setCached(itemUrl, false);
                                result = true;
                            }

                            cacheStatus = cachedItem.getState();
                            // When isAutoDownloadEnabled() is true, a QUEUED item restarts its download
                            // only if it is downloadable and not yet complete.
                            if (cacheUnchecked && cacheStatus == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLiveStream()) {
                                    audio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((cacheStatus == CacheState.PLAYING || cacheStatus == CacheState.STREAMING) && (!isPlayingList || !isCurrentItem)) {
                                audio.audioCacheService.setStatus(itemUrl, CacheState.STOPPED);
                                result = true;
                            }
                        }

                        // Runs after the reset above, so the current item ends with the player's
                        // live state; if the player is neither playing nor paused, the item's
                        // state is left as it is.
                        if (isPlayingList && isCurrentItem) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    // result is set even if the state was already STREAMING or
                                    // PLAYING, so while the current item plays or is paused, every
                                    // run reports a change and refreshes the list.
                                    audio.audioCacheService.setStatus(itemUrl, CacheState.STREAMING);
                                    result = true;
                                } else {
                                    audio.audioCacheService.setStatus(itemUrl, CacheState.PLAYING);
                                    result = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(itemUrl, CacheState.PAUSED);
                                result = true;
                            }
                        }
                    }
                    itemIndex++;
                }
            } else {
                // No player to query, so only cached flags are cleared, by the same rule as above,
                // and no playback states are touched.
                result = false;
                for(int numItems = audio.playlist.size(); itemIndex < numItems && !isCancelled(); ++itemIndex) {
                    AudioItem item = audio.playlist.getItem(itemIndex);
                    if (item != null) {
                        String itemUrl = item.getUri();
                        if (audio.audioCacheService.hasItem(itemUrl) &&
                            audio.audioCacheService.getCacheItem(itemUrl).isCached() &&
                            (!autoDelete || !audio.isTrackCached(itemUrl))) {
                            audio.audioCacheService.setCached(itemUrl, false);
                            result = true;
                        }
                    }
                }
            }
        } else {
            if (audio.playlist != null) {
                AudioCacheService ignored = audio.audioCacheService;
            }

            result = false;
        }
        // Boxed because the raw AsyncTask passes an Object to onPostExecute.
        return new Boolean(result);
    }

    @Override
    protected void onPostExecute (Object rawChanged) {
        final Boolean changed = (Boolean)rawChanged;
        // Unboxes changed; the adapter is redrawn only for a run that was not cancelled and
        // reported a change.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
