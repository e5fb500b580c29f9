/*
 * Background task that walks the playlist and brings each item's cache entry in line with the
 * playback service. It clears cached flags for items not downloading, starts queued downloads and
 * stops or marks play states. It returns whether anything changed. On the UI thread, onPostExecute
 * then refreshes the list adapter only when something did change and the task was not cancelled.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask6 extends AsyncTask {
    /**
     * Must be assigned before execute, since every step reads playlist, cacheService and
     * audioService through it.
     */
    Audio95492 audio;

    // Brings the cache entries of the playlist in line with the playback state; returns whether any changed.
    @Override
    protected Object doInBackground(Object[] params) {
        boolean changed;
        // Without a playlist or cache service there is nothing to reconcile, so the result is
        // false.
        if (this.audio.playlist != null && this.audio.cacheService != null) {
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            boolean downloadWifiOnly = CacheSettings.isAutoDownloadEnabled();
            if (this.audio.audioService != null) {
                // True only when the service plays this same playlist; only then can a list item
                // be the one the service is on.
                boolean fullyStreamed = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                AudioItem serviceItem;
                // When the playlists differ, an empty item is compared instead, and the
                // fullyStreamed checks below keep it from marking anything.
                if (fullyStreamed) {
                    serviceItem = this.audio.audioService.getCurrentItem();
                } else {
                    serviceItem = AudioItem.empty();
                }
                int count = this.audio.playlist.size();
                changed = false;
                // Checking isCancelled in the loop condition stops the walk early; the partial
                // result is then dropped by onPostExecute.
                for (int i = 0; i < count && !isCancelled(); i = i + 1) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String itemKey = item.getUri();
                        boolean isServiceItem = item.isSameAs(serviceItem);
                        if (this.audio.cacheService.hasItem(itemKey)) {
                            CacheItem cacheItem = this.audio.cacheService.getCacheItem(itemKey);
                            if (cacheItem.isCached()) {
                                boolean changed2;
                                // A cached flag survives only when caching is enabled and the item
                                // is downloading; e.g. caching off with a download running still
                                // clears it.
                                if (cacheEnabled && Audio95492.isDownloading(this.audio, itemKey)) {
                                    changed2 = false;
                                } else {
                                    changed2 = true;
                                }
                                if (changed2) {
                                    this.audio.cacheService.setCached(itemKey, false);
                                    changed = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // Queued items start downloading only when auto download is on and the
                            // item is cacheable and not a live stream; this branch reports no
                            // change.
                            if (downloadWifiOnly && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLiveStream()) {
                                    this.audio.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A leftover PLAYING or STREAMING mark is stopped unless this item
                                // is the service's current one in the same playlist.
                                if (!fullyStreamed || !isServiceItem) {
                                    this.audio.cacheService.setStatus(itemKey, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // Runs even when the cache has no entry for the key. Playing gives
                        // STREAMING or PLAYING by isStreaming, paused gives PAUSED, anything else
                        // leaves the status as is.
                        if (fullyStreamed && isServiceItem) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.cacheService.setStatus(itemKey, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.cacheService.setStatus(itemKey, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.cacheService.setStatus(itemKey, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service, only the cached-flag rule above is applied, and no
                // play states are touched.
                int count = this.audio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i = i + 1) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String itemKey = item.getUri();
                        if (this.audio.cacheService.hasItem(itemKey) && this.audio.cacheService.getCacheItem(itemKey).isCached()) {
                            boolean changed2;
                            if (cacheEnabled && Audio95492.isDownloading(this.audio, itemKey)) {
                                changed2 = false;
                            } else {
                                changed2 = true;
                            }
                            if (changed2) {
                                this.audio.cacheService.setCached(itemKey, false);
                                changed = true;
                            }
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
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Skipping the refresh when cancelled or unchanged avoids redrawing the list for nothing.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
