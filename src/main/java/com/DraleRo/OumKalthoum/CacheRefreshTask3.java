/*
 * Runs in the background to bring each playlist entry's cache record in line with its file and
 * with what the player is doing. doInBackground walks the activity's playlist. It unmarks cached
 * entries that can't be read, starts queued downloads when auto-download is on, and sets PLAYING,
 * STREAMING, PAUSED or STOPPED from the bound audio service. It returns whether anything changed,
 * and onPostExecute then asks the list adapter to redraw unless the task was cancelled.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask
{
    /**
     * Must be assigned before execute, since doInBackground reads it at once and there is no
     * constructor to set it.
     */
    Audio95480 activity;
    
    @Override
    protected final Object doInBackground(final Object[] params) {
        boolean changed;
        // Without a playlist or a cache service there is nothing to compare, so the task reports
        // no change.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            // With caching off, readable is false, so the checks below unmark every entry that is
            // still flagged as cached.
            final boolean readable = CacheSettings.isCacheEnabled();
            final boolean writable = CacheSettings.isAutoDownloadEnabled();
            if (this.activity.audioService != null) {
                final boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // When the activity shows a different playlist from the one the service plays, no
                // entry counts as current, so none gets a playback state.
                final AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                final int count = this.activity.playlist.size();
                changed = false;
                // isCancelled is checked before each item, so a cancel stops the walk partway and
                // keeps the updates already made.
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    final AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        final String key = item.getUri();
                        final boolean isCurrent = item.isSameAs(currentItem);
                        if (this.activity.audioCacheService.hasItem(key)) {
                            final CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(key);
                            // A cached entry whose file can no longer be read is no longer cached
                            if (cacheItem.isCached() && !(readable && this.activity.isCached(key))) {
                                this.activity.audioCacheService.setCached(key, false);
                                changed = true;
                            }
                            final CacheState status = cacheItem.getState();
                            // Only queued entries start downloading, and only when auto-download
                            // is on; live streams and non-cacheable items keep their queued state.
                            if (writable && status == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLiveStream()) {
                                    this.activity.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            }
                            else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state is written on every pass even if it is
                        // unchanged, so changed is true whenever the service is playing or paused;
                        // a stopped player sets nothing here.
                        if (samePlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    this.activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // With no audio service bound, only the readability check runs and playback marks
                // stay as they are.
                final int count = this.activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    final AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        final String key = item.getUri();
                        if (this.activity.audioCacheService.hasItem(key) && this.activity.audioCacheService.getCacheItem(key).isCached() && !(readable && this.activity.isCached(key))) {
                            this.activity.audioCacheService.setCached(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        else {
            changed = false;
        }
        return new Boolean(changed);
    }
    
    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final void onPostExecute(final Object o) {
        final Boolean b = (Boolean)o;
        // A cancelled task skips the redraw, and onCancelled does nothing, so changes made before
        // the cancel are not redrawn here.
        if (!this.isCancelled() && b) {
            final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
