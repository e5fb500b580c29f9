/*
 * Scans Audio95481's playlist off the UI thread and reconciles each item's cache entry with the
 * settings and the bound player. It clears cached flags that no longer hold, starts queued
 * downloads or stops stale playback states, and mirrors the player onto the current item. Only a
 * reported change makes onPostExecute refresh the list adapter. All three sources (playlist,
 * audioCacheService, audioService) are read from the activity field.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Off the UI thread, syncs the cache states of Audio95481's playlist items with the player and
 * returns a Boolean saying whether anything changed.
 */
final class MetadataLoader extends AsyncTask {
    /**
     * Set this before execute; doInBackground uses it without checking for null.
     */
    Audio95481 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // A missing playlist or cache service means no work, and a false result so that the list
        // is not redrawn.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            return Boolean.valueOf(changed);
        }
        boolean cacheEnabled = CacheSettings.isCacheEnabled();
        boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
        // If no player is bound, or the player's playlist is another one, currentItem becomes the
        // empty item. Each later current-item branch also checks samePlaylist.
        boolean samePlaylist = this.activity.audioService != null
                && this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
        AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.activity.playlist.size();
        // The loop re-checks cancellation on every item and stops early; the half-finished result
        // is ignored by onPostExecute.
        for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem item = this.activity.playlist.getItem(i);
            if (item == null) {
                continue;
            }
            String uri = item.getUri();
            boolean current = item.isSameAs(currentItem);
            if (this.activity.audioCacheService.hasItem(uri)) {
                CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(uri);
                // The cached flag is kept only if caching is on and the activity still reports the
                // uri as cached. With caching switched off, every flag is cleared.
                if (cacheItem.isCached() && !(cacheEnabled && this.activity.isCached(uri))) {
                    this.activity.audioCacheService.setCached(uri, false);
                    changed = true;
                }
                // No player bound: this item gets only the cached-flag cleanup, and the
                // current-item block below cannot run either.
                if (this.activity.audioService == null) {
                    continue;
                }
                CacheState state = cacheItem.getState();
                // With auto-download on, a queued item starts downloading unless it is a live
                // stream or not cacheable; this alone does not mark a change.
                if (autoDownload && state == CacheState.QUEUED) {
                    if (item.isCacheable() && !item.getSource().isLiveStream()) {
                        this.activity.audioCacheService.startDownload(uri, false, false);
                    }
                } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !current)) {
                    this.activity.audioCacheService.setStatus(uri, CacheState.STOPPED);
                    changed = true;
                }
            }
            // The player's own state wins for the current item: STREAMING or PLAYING while
            // playing, PAUSED while paused, and otherwise untouched.
            if (samePlaylist && current) {
                if (this.activity.audioService.isPlaying()) {
                    this.activity.audioCacheService.setStatus(uri, this.activity.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                    changed = true;
                } else if (this.activity.audioService.isPaused()) {
                    this.activity.audioCacheService.setStatus(uri, CacheState.PAUSED);
                    changed = true;
                }
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A cancelled run, or one that changed nothing, skips notifyDataSetChanged.
        if (isCancelled() || !((Boolean) result).booleanValue()) {
            return;
        }
        BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
