/*
 * Reconciles the cache service's per-track records with the player's playlist on a background
 * thread, then refreshes the list adapter on the UI thread if any record changed. For each
 * playlist item with a cache record, it clears cached flags the settings no longer allow and
 * queues downloads when auto-download is on. It also moves stale PLAYING or STREAMING statuses to
 * STOPPED and stamps the service's current item with its live playback state. Without a playback
 * service, only the cached flags are reconciled.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask12 extends AsyncTask<Void, Void, Boolean> {
    /**
     * The constructor does not set this field, so it must be assigned before execute;
     * doInBackground dereferences it immediately.
     */
    Audio94040 audioPlayer;

    CacheRefreshTask12() {
    }

    @Override
    protected Boolean doInBackground(Void avoid[]) {
        boolean keepCached;
        boolean preloadCache;
        boolean changed;

        // With no playlist or no cache service, there is nothing to reconcile, and false makes
        // onPostExecute skip the adapter refresh.
        if (audioPlayer.playlist == null || audioPlayer.audioCacheService == null) {
            changed = false;
            return Boolean.valueOf(changed);
        }
        keepCached = CacheSettings.isCacheEnabled();
        preloadCache = CacheSettings.isAutoDownloadEnabled();
        if (audioPlayer.audioService != null) {
            boolean playingSame;
            AudioItem currentItem;
            String url;
            AudioItem current;
            int size;
            // Statuses follow playback only when the service is playing this same playlist;
            // otherwise no item counts as current.
            playingSame = audioPlayer.playlist.isSamePlaylist(audioPlayer.audioService.getPlaylist());
            if (playingSame) {
                currentItem = audioPlayer.audioService.getCurrentItem();
            } else {
                // When the playlists differ, currentItem only feeds isOnceCurrented, which the
                // skip below ignores because playingSame is already false.
                currentItem = AudioItem.empty();
            }
            size = audioPlayer.playlist.size();
            changed = false;
            // The loop checks isCancelled on every item, so a cancelled task stops partway and
            // keeps the changed value it has reached.
            for (int i = 0; i < size && !isCancelled(); i++) {
                current = audioPlayer.playlist.getItem(i);
                if (current == null) {
                    continue;
                }
                url = current.getUri();
                boolean isOnceCurrented = current.isSameAs(currentItem);

                if (audioPlayer.audioCacheService.hasItem(url)) {
                    CacheItem cacheItem = audioPlayer.audioCacheService.getCacheItem(url);
                    // A cached record stays cached only if the cache setting is on and the player
                    // also reports the url as cached; for example, with caching off, every cached
                    // record is cleared.
                    if (cacheItem.isCached() && !(keepCached && audioPlayer.isCached(url))) {
                        audioPlayer.audioCacheService.setCached(url, false);
                        changed = true;
                    }

                    CacheState state = cacheItem.getState();
                    // A QUEUED item is downloaded only when it is cacheable and its source is not
                    // a live stream, and doing so does not set changed.
                    if (preloadCache && state == CacheState.QUEUED) {
                        if (current.isCacheable() && !current.getSource().isLiveStream()) {
                            audioPlayer.audioCacheService.startDownload(current.getUri(), false, false);
                        }
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playingSame || !isOnceCurrented)) {
                        audioPlayer.audioCacheService.setStatus(url, CacheState.STOPPED);
                        changed = true;
                    }
                }
                // From here on, only the current item of the same playlist is handled.
                if (!playingSame || !isOnceCurrented) {
                	continue;
                }
                // The status follows the service: STREAMING or PLAYING while it plays, PAUSED when
                // paused, and unchanged in any other state.
                if (audioPlayer.audioService.isPlaying()) {
                    if (audioPlayer.audioService.isStreaming()) {
                        audioPlayer.audioCacheService.setStatus(url, CacheState.STREAMING);
                        changed = true;
                    } else {
                        audioPlayer.audioCacheService.setStatus(url, CacheState.PLAYING);
                        changed = true;
                    }
                } else if (audioPlayer.audioService.isPaused()) {
                    audioPlayer.audioCacheService.setStatus(url, CacheState.PAUSED);
                    changed = true;
                }
            }
        } else {
        	// Without a playback service, only cached flags are cleared, by the same rule as
        	// above, and statuses are left as they are.
        	int size = audioPlayer.playlist.size();
        	changed = false;
            for (int ii = 0; ii < size && !isCancelled(); ii++) {
        		AudioItem current = audioPlayer.playlist.getItem(ii);
                if (current == null) {
                    continue;
                }
                String url = current.getUri();
                if (audioPlayer.audioCacheService.hasItem(url) && 
                		audioPlayer.audioCacheService.getCacheItem(url).isCached() && 
                		!(keepCached && audioPlayer.isCached(url))) {
                    audioPlayer.audioCacheService.setCached(url, false);
                    changed = true;
                }
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        // A cancelled task, or one that changed nothing, leaves the list as it is.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) audioPlayer.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
