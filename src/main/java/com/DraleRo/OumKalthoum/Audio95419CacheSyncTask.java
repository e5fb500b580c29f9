/*
 * A background pass brings each playlist item's cache entry in line with the cache settings and
 * the player's state, then refreshes the list if anything changed. doInBackground reads shared
 * fields of the Audio95419 held in audio. It returns a Boolean dirty flag, and onPostExecute uses
 * that flag to decide whether to call notifyDataSetChanged on the list adapter. Cancelling stops
 * the loop early and also skips the refresh.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio95419CacheSyncTask extends AsyncTask {
    /**
     * Must be non-null when doInBackground runs, since it is dereferenced without a check.
     */
    Audio95419 audio;

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] objArr) {
        // Without a playlist or a cache service there is nothing to reconcile, so the task reports
        // no change.
        if (this.audio.playlist == null || this.audio.cacheService == null) {
            if (this.audio.playlist != null) {
                AudioCacheService audioCacheService = this.audio.cacheService;
            }
            return new Boolean(false);
        }
        boolean dirty = false;
        // Both settings are read once here and apply to every item in this run.
        boolean keepCached = CacheSettings.isCacheEnabled();
        boolean offlineOnly = CacheSettings.isAutoDownloadEnabled();
        if (this.audio.audioService != null) {
            // Player state only applies to items when the service holds this same playlist;
            // otherwise each item is compared against AudioItem.empty().
            boolean isThisPlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
            AudioItem nowPlaying = isThisPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
            int size = this.audio.playlist.size();
            for (int i = 0; i < size && !isCancelled(); i++) {
                AudioItem item = this.audio.playlist.getItem(i);
                if (item != null) {
                    String key = item.getUri();
                    boolean trackMatch = item.isSameAs(nowPlaying);
                    if (this.audio.cacheService.hasItem(key)) {
                        CacheItem cacheItem = this.audio.cacheService.getCacheItem(key);
                        // The cached flag is cleared when caching is off or isCachedFile reports
                        // false. For example, keepCached true and isCachedFile false gives (!true
                        // || !false) = true, so the flag is reset.
                        if (cacheItem.isCached() && (!keepCached || !this.audio.isCachedFile(key))) {
                            this.audio.cacheService.setCached(key, false);
                            dirty = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        // With auto download on, a QUEUED entry starts downloading unless the item
                        // isn't cacheable or its source is a live stream. Otherwise, a PLAYING or
                        // STREAMING state on a track that isn't the current one is reset to
                        // STOPPED.
                        if (offlineOnly && cacheState == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getSource().isLiveStream()) {
                                this.audio.cacheService.startDownload(item.getUri(), false, false);
                            }
                        } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isThisPlaylist || !trackMatch)) {
                            this.audio.cacheService.setStatus(key, CacheState.STOPPED);
                            dirty = true;
                        }
                    }
                    // The current track's state is then rewritten from the service, overriding the
                    // reset above; this runs even when the cache service has no entry for the key,
                    // and a stopped player leaves the state untouched.
                    if (isThisPlaylist && trackMatch) {
                        if (this.audio.audioService.isPlaying()) {
                            if (this.audio.audioService.isStreaming()) {
                                this.audio.cacheService.setStatus(key, CacheState.STREAMING);
                                dirty = true;
                            } else {
                                this.audio.cacheService.setStatus(key, CacheState.PLAYING);
                                dirty = true;
                            }
                        } else if (this.audio.audioService.isPaused()) {
                            this.audio.cacheService.setStatus(key, CacheState.PAUSED);
                            dirty = true;
                        }
                    }
                }
            }
        } else {
            // With no audio service only the cached-flag check runs; no playback states are
            // changed.
            int size2 = this.audio.playlist.size();
            for (int i2 = 0; i2 < size2 && !isCancelled(); i2++) {
                AudioItem item2 = this.audio.playlist.getItem(i2);
                if (item2 != null) {
                    String key2 = item2.getUri();
                    if (this.audio.cacheService.hasItem(key2) && this.audio.cacheService.getCacheItem(key2).isCached() && (!keepCached || !this.audio.isCachedFile(key2))) {
                        this.audio.cacheService.setCached(key2, false);
                        dirty = true;
                    }
                }
            }
        }
        // dirty is true once any setCached or setStatus call was made, even when the value written
        // matches the old one.
        return new Boolean(dirty);
    }

    @Override // android.os.AsyncTask
    protected final void onCancelled() {
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object obj) {
        Boolean dirty = (Boolean) obj;
        // The list is only redrawn when the run finished uncancelled and reported a change.
        if (!isCancelled() && dirty.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
