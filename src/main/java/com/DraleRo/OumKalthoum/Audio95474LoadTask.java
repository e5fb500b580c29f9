/*
 * Runs as an AsyncTask that compares each playlist row's cache entry with the cache and audio
 * services, then redraws the list when anything changed. The activity field must be assigned
 * before execute, because doInBackground reads its playlist, cacheService and audioService
 * directly and stops early when the playlist or cache service is null. A row loses its cached flag
 * when caching is off or the file check fails. Queued rows are downloaded when auto-download is
 * on, and stale playing or streaming marks become STOPPED. The row the service is playing is
 * marked PLAYING, STREAMING or PAUSED.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Off the UI thread, syncs the cache states of Audio95474's playlist items with the player and
 * returns a Boolean saying whether anything changed.
 */
final class Audio95474LoadTask extends AsyncTask {
    Audio95474 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        if (this.activity.playlist == null || this.activity.cacheService == null) {
            return Boolean.valueOf(changed);
        }
        boolean cacheEnabled = CacheSettings.isCacheEnabled();
        boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
        boolean samePlaylist = this.activity.audioService != null
                && this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
        // When the service plays another list, or no service is bound, the empty item is used, so
        // no row can match as current.
        AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.activity.playlist.size();
        for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem item = this.activity.playlist.getItem(i);
            if (item == null) {
                continue;
            }
            String uri = item.getUri();
            boolean current = item.isSameAs(currentItem);
            if (this.activity.cacheService.hasItem(uri)) {
                CacheItem cacheItem = this.activity.cacheService.getCacheItem(uri);
                // The flag is cleared when the entry claims to be cached but caching is disabled
                // or Audio95474.isCached rejects the uri. For example, with caching disabled every
                // cached row is unflagged.
                if (cacheItem.isCached() && !(cacheEnabled && Audio95474.isCached(this.activity, uri))) {
                    this.activity.cacheService.setCached(uri, false);
                    changed = true;
                }
                // Without an audio service the state changes below are skipped, and so is the
                // current-row block, because samePlaylist is then false.
                if (this.activity.audioService == null) {
                    continue;
                }
                CacheState state = cacheItem.getState();
                if (autoDownload && state == CacheState.QUEUED) {
                    if (item.isCacheable() && !item.getSource().isLiveStream()) {
                        this.activity.cacheService.startDownload(uri, false, false);
                    }
                } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !current)) {
                    // Example: a row left as PLAYING after the service moved to another row of
                    // this list, or to another list, is reset to STOPPED.
                    this.activity.cacheService.setStatus(uri, CacheState.STOPPED);
                    changed = true;
                }
            }
            // This check runs for rows with or without a cache entry. A stopped current row keeps
            // whatever status it already had.
            if (samePlaylist && current) {
                if (this.activity.audioService.isPlaying()) {
                    this.activity.cacheService.setStatus(uri, this.activity.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                    changed = true;
                } else if (this.activity.audioService.isPaused()) {
                    this.activity.cacheService.setStatus(uri, CacheState.PAUSED);
                    changed = true;
                }
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A false result means no status changed, so the list is not redrawn.
        if (isCancelled() || !((Boolean) result).booleanValue()) {
            return;
        }
        BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
