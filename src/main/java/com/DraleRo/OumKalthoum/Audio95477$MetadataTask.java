/*
 * Runs off the UI thread to bring each playlist item's cache entry in line with the cache settings
 * and the player's state. Back on the UI thread, it refreshes the list adapter only when some
 * entry changed. It reads Audio95477's playlist, audioService and audioCacheService fields
 * directly. The audio field has no constructor, so it must be assigned before execute or
 * doInBackground fails at its first check.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Off the UI thread, syncs the cache states of Audio95477's playlist items with the player and
 * returns a Boolean saying whether anything changed.
 */
final class Audio95477$MetadataTask extends AsyncTask {
    Audio95477 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // With no playlist or no cache service, the task returns false, so onPostExecute leaves
        // the adapter alone.
        if (this.audio.playlist == null || this.audio.audioCacheService == null) {
            return Boolean.valueOf(changed);
        }
        boolean cacheEnabled = CacheSettings.isCacheEnabled();
        boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
        boolean samePlaylist = this.audio.audioService != null
                && this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
        // When the screen and the service hold different playlists, current is computed against
        // AudioItem.empty() instead of the player's item.
        AudioItem currentItem = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.audio.playlist.size();
        // isCancelled is checked once per item, so a cancel stops the loop partway and earlier
        // items keep their updates.
        for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem item = this.audio.playlist.getItem(i);
            if (item == null) {
                continue;
            }
            String uri = item.getUri();
            boolean current = item.isSameAs(currentItem);
            if (this.audio.audioCacheService.hasItem(uri)) {
                CacheItem cacheItem = this.audio.audioCacheService.getCacheItem(uri);
                // The cached flag is cleared when caching is off or the uri is no longer cached.
                // For example, with cacheEnabled false every cached entry is cleared.
                if (cacheItem.isCached() && !(cacheEnabled && this.audio.isCached(uri))) {
                    this.audio.audioCacheService.setCached(uri, false);
                    changed = true;
                }
                // Without a player, only the cached flag is synced; status changes need
                // audioService.
                if (this.audio.audioService == null) {
                    continue;
                }
                CacheState state = cacheItem.getState();
                // A queued item starts downloading only when auto-download is on, and never for a
                // non-cacheable or live-stream source. Otherwise, a PLAYING or STREAMING status on
                // an item that is not the shared current item is reset to STOPPED.
                if (autoDownload && state == CacheState.QUEUED) {
                    if (item.isCacheable() && !item.getSource().isLiveStream()) {
                        this.audio.audioCacheService.startDownload(uri, false, false);
                    }
                } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !current)) {
                    this.audio.audioCacheService.setStatus(uri, CacheState.STOPPED);
                    changed = true;
                }
            }
            // This also runs for items with no cache entry. samePlaylist true implies audioService
            // was non-null. A paused player gives PAUSED, and any other player state leaves the
            // status as it is.
            if (samePlaylist && current) {
                if (this.audio.audioService.isPlaying()) {
                    this.audio.audioCacheService.setStatus(uri, this.audio.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                    changed = true;
                } else if (this.audio.audioService.isPaused()) {
                    this.audio.audioCacheService.setStatus(uri, CacheState.PAUSED);
                    changed = true;
                }
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A cancelled task never notifies the adapter, even if some entries were already changed.
        if (isCancelled() || !((Boolean) result).booleanValue()) {
            return;
        }
        BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
