/*
 * A background task for Audio95428 that walks its playlist and updates the cache service's
 * entries. It clears cached flags that are no longer backed by a file, stops stale PLAYING or
 * STREAMING entries, and writes the current track's live state from the audio service.
 * doInBackground returns whether anything changed. onPostExecute, back on the UI thread, redraws
 * the list adapter only when something changed and the task was not cancelled.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * The activity field has no constructor and must be assigned before execute, or doInBackground
 * throws.
 */
final class CacheStateTask2 extends AsyncTask {
    Audio95428 activity;

    @Override
    protected final void onPostExecute(Object obj) {
        // doInBackground always returns a non-null Boolean, so this cast and unboxing cannot fail.
        Boolean bool = (Boolean) obj;
        // A cancelled run may have changed cache entries already, but the list is then not
        // redrawn.
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (baseAdapter != null) {
                // notifyDataSetChanged runs here because onPostExecute is on the UI thread, unlike
                // doInBackground.
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Does nothing, so after a cancel the adapter keeps whatever it last showed.
     */
    @Override
    protected final void onCancelled() {
    }

    // Brings the cached flag and play status of every playlist item in line with the services;
    // returns whether anything changed.
    @Override
    protected final Object doInBackground(Object[] objArr) {
        boolean changed;
        // With no playlist or no cache service there is nothing to compare, so the result is
        // false.
        if (this.activity.playlist == null || this.activity.cacheService == null) {
            if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.cacheService;
            }
            changed = false;
        } else {
            // Both settings are read once before the loop, so the whole pass uses one value of
            // each. With the constants in CacheSettings, caching is on and auto-download is off.
            boolean cachingEnabled = CacheSettings.isCacheEnabled();
            boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
            if (this.activity.audioService != null) {
                Playlist servicePlaylist = this.activity.audioService.getPlaylist();
                // The service's playlist is null until a screen hands one over, and that value is
                // what gets compared here.
                boolean samePlaylist = this.activity.playlist.isSamePlaylist(servicePlaylist);
                // When the service plays another playlist, the empty item stands in so no row
                // counts as current.
                AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                // The size is read once; items are then fetched by index, and null items are
                // skipped.
                int count = this.activity.playlist.size();
                changed = false;
                int i = 0;
                // Cancellation is checked per item, so a long playlist stops early and keeps the
                // changes made so far.
                while (i < count && !isCancelled()) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrentTrack = item.isSameAs(currentItem);
                        // Entries the cache service does not hold are left alone here, but the
                        // current track still gets its status in the block below.
                        if (this.activity.cacheService.hasItem(url)) {
                            CacheItem cacheItem = this.activity.cacheService.getCacheItem(url);
                            // The cached flag is cleared on every item unless caching is on and
                            // its file is there.
                            if (cacheItem.isCached() && !(cachingEnabled && this.activity.isCached(url))) {
                                this.activity.cacheService.setCached(url, false);
                                changed = true;
                            }
                            CacheState status = cacheItem.getState();
                            // A queued item is downloaded only when auto-download is on and it
                            // is not a live stream; startDownload is called with both flags
                            // false.
                            if (autoDownload && status == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLiveStream()) {
                                    this.activity.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!samePlaylist || !isCurrentTrack)) {
                                this.activity.cacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current track's status is rewritten on every pass while playing or
                        // paused, so changed is then always true and the list redraws.
                        if (samePlaylist && isCurrentTrack) {
                            // A service that is Preparing or Stopped writes nothing, so the
                            // current entry keeps whatever status it had.
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.cacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // Without the audio service only cached flags are cleared; play statuses stay as
                // they were.
                int count = this.activity.playlist.size();
                changed = false;
                int i = 0;
                while (i < count && !isCancelled()) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (this.activity.cacheService.hasItem(url) && this.activity.cacheService.getCacheItem(url).isCached() && !(cachingEnabled && this.activity.isCached(url))) {
                            this.activity.cacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                    i++;
                }
            }
        }
        // A cancelled task gets onCancelled instead of onPostExecute, so in that case this value
        // is discarded.
        return Boolean.valueOf(changed);
    }
}
