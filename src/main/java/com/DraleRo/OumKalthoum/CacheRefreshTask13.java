/*
 * Reconciles the cache service's per-track flags and states with the player's playlist on a
 * background thread. doInBackground walks the playlist, clears cached flags the settings no longer
 * allow, starts queued downloads, stops stale playing or streaming states and marks the current
 * track's state from the audio service. It returns a Boolean, and onPostExecute reads it on the UI
 * thread to decide whether the list adapter is refreshed.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask13 extends AsyncTask {
    /**
     * Assigned by the caller after construction; it must be set before execute, since
     * doInBackground dereferences it at once.
     */
    Audio94047 player;

    CacheRefreshTask13() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        boolean stateChanged;
        // Without a playlist or a cache service nothing is touched and false is returned.
        if (this.player.playlist != null && this.player.cacheService != null) {
            boolean keepCached = CacheSettings.isCacheEnabled();
            boolean queueEnabled = CacheSettings.isAutoDownloadEnabled();
            if (this.player.audioService != null) {
                boolean matchingPlaylist = this.player.playlist.isSamePlaylist(this.player.audioService.getPlaylist());
                // When the service is playing a different playlist, comparing against an empty
                // item means no entry counts as current.
                AudioItem currentlyPlayingItem = matchingPlaylist ? this.player.audioService.getCurrentItem() : AudioItem.empty();
                int listSize = this.player.playlist.size();
                stateChanged = false;
                // Checking isCancelled on each pass lets cancel(true) end the walk between items.
                for (int i = 0; i < listSize && !isCancelled(); i++) {
                    AudioItem itemFromList = this.player.playlist.getItem(i);
                    if (itemFromList != null) {
                        String key = itemFromList.getUri();
                        boolean matchesCurrentTrack = itemFromList.isSameAs(currentlyPlayingItem);
                        if (this.player.cacheService.hasItem(key)) {
                            CacheItem cacheItem = this.player.cacheService.getCacheItem(key);
                            // Complete items lose their cached flag unless keepCached is on and
                            // the file is cached.
                            if (cacheItem.isCached() && !(keepCached && this.player.isCached(key))) {
                                this.player.cacheService.setCached(key, false);
                                stateChanged = true;
                            }
                            CacheState status = cacheItem.getState();
                            // With auto-download off, QUEUED entries stay queued. startDownload
                            // does not set stateChanged, so starting a download alone does not
                            // refresh the list.
                            if (queueEnabled && status == CacheState.QUEUED) {
                                if (itemFromList.isCacheable() && !itemFromList.getSource().isLiveStream()) {
                                    this.player.cacheService.startDownload(itemFromList.getUri(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!matchingPlaylist || !matchesCurrentTrack)) {
                                this.player.cacheService.setStatus(key, CacheState.STOPPED);
                                stateChanged = true;
                            }
                        }
                        // The current track gets its state even if it has no cache entry yet. A
                        // service that is neither playing nor paused leaves that entry unchanged.
                        if (matchingPlaylist && matchesCurrentTrack) {
                            if (this.player.audioService.isPlaying()) {
                                if (this.player.audioService.isStreaming()) {
                                    this.player.cacheService.setStatus(key, CacheState.STREAMING);
                                    stateChanged = true;
                                } else {
                                    this.player.cacheService.setStatus(key, CacheState.PLAYING);
                                    stateChanged = true;
                                }
                            } else if (this.player.audioService.isPaused()) {
                                this.player.cacheService.setStatus(key, CacheState.PAUSED);
                                stateChanged = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service bound, only the cached-flag cleanup runs and playback
                // states are left as they are.
                int listSize2 = this.player.playlist.size();
                stateChanged = false;
                for (int i = 0; i < listSize2 && !isCancelled(); i++) {
                    AudioItem itemFromList2 = this.player.playlist.getItem(i);
                    if (itemFromList2 != null) {
                        String key2 = itemFromList2.getUri();
                        if (this.player.cacheService.hasItem(key2) && this.player.cacheService.getCacheItem(key2).isCached() && !(keepCached && this.player.isCached(key2))) {
                            this.player.cacheService.setCached(key2, false);
                            stateChanged = true;
                        }
                    }
                }
            }
        } else {
            if (this.player.playlist != null) {
                AudioCacheService audioCacheService = this.player.cacheService;
            }
            stateChanged = false;
        }
        return new Boolean(stateChanged);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean stateChanged = (Boolean) result;
        // A cancelled task or an unchanged cache skips notifyDataSetChanged, so the list is not
        // redrawn needlessly.
        if (!isCancelled() && stateChanged.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
