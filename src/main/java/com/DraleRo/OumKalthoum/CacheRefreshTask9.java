/*
 * Runs in the background to bring each playlist item's cache record in line with what is actually
 * stored and playing. Items marked cached whose file is gone, or whose storage is unavailable, are
 * unmarked, and queued items may start downloading. When an audio service is present, the current
 * item's play state is written and stale playing or streaming states are set to stopped. The
 * Boolean result tells onPostExecute, which runs on the UI thread, whether the list adapter needs
 * a refresh.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask9 extends AsyncTask {
    /**
     * Must be set before the task executes, because doInBackground reads it first and does not
     * check it for null.
     */
    Audio95496 audio;

    // Brings the cache entries of the playlist in line with storage and playback; returns whether anything changed.
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // With no playlist or no cache service, nothing is touched and the result is false.
        if (this.audio.playlist != null && this.audio.cacheService != null) {
            boolean storageAvailable = CacheSettings.isStorageAvailable();
            boolean downloadAllowed = CacheSettings.isAutoDownloadEnabled();
            if (this.audio.audioService != null) {
                // An item can only be current when this screen shows the service's playlist.
                // Otherwise items are compared against AudioItem.empty().
                boolean samePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.audio.playlist.size();
                changed = false;
                // isCancelled is checked before each item, so a cancel stops the loop partway and
                // the result covers only the items already visited.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (this.audio.cacheService.hasItem(key)) {
                            CacheItem cacheItem = this.audio.cacheService.getCacheItem(key);
                            // A cached entry whose file can no longer be reached is marked as not cached.
                            if (cacheItem.isCached() && !(storageAvailable && Audio95496.cacheFileExists(this.audio, key))) {
                                this.audio.cacheService.setCached(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Starting a download does not set changed, so the list refreshes for
                            // it only if another step reports a change. Live streams and items
                            // that are not cacheable stay queued.
                            if (downloadAllowed && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLiveStream()) {
                                    this.audio.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.audio.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The status is written on every run, so while the current item is playing
                        // or paused the result is always true, even if the stored state was
                        // already the same. Example: current item playing but not streaming gives
                        // PLAYING and changed = true; a current item that is stopped writes
                        // nothing here.
                        if (samePlaylist && isCurrent) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only the missing-file check runs, and play states are
                // left as they are.
                int count = this.audio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.audio.cacheService.hasItem(key) && this.audio.cacheService.getCacheItem(key).isCached()
                                && !(storageAvailable && Audio95496.cacheFileExists(this.audio, key))) {
                            this.audio.cacheService.setCached(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        // A false result leaves the adapter alone; only a true result from a task that was not
        // cancelled triggers notifyDataSetChanged.
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) this.audio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
