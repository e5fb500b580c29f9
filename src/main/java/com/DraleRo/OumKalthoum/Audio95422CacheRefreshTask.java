/*
 * Walks the activity's playlist on a background thread, clearing cached flags that should not stay
 * set and, when a playback service is bound, syncing each entry's cache state with what the
 * service is doing. doInBackground reads everything through the audio field, so that field must be
 * assigned before execute, or the first access throws. It returns whether any entry changed.
 * onPostExecute then refreshes the list adapter only if the task was not cancelled. Without a
 * service, it only prunes cached flags.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio95422CacheRefreshTask
extends AsyncTask {
    Audio95422 audio;

    Audio95422CacheRefreshTask() {
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] artistCursor) {
        boolean changed = false;
        if (this.audio.playlist != null && this.audio.cacheService != null) {
            boolean preserve = CacheSettings.isCacheEnabled();
            boolean prefetch = CacheSettings.isAutoDownloadEnabled();
            if (this.audio.audioService != null) {
                boolean sameList = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                AudioItem activeTrack = sameList ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int n = this.audio.playlist.size();
                for (int i = 0; i < n; ++i) {
                    // Cancellation stops the loop between items, and changes already made are
                    // still reported in the result.
                    if (this.isCancelled()) break;
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item == null) continue;
                    String url = item.getUri();
                    boolean isPlaying = item.isSameAs(activeTrack);
                    if (this.audio.cacheService.hasItem(url)) {
                        CacheItem cached = this.audio.cacheService.getCacheItem(url);
                        // A cached flag is cleared when caching is disabled, or when the
                        // activity's own isCached check no longer holds for this url.
                        if (cached.isCached() && (!preserve || !this.audio.isCached(url))) {
                            this.audio.cacheService.setCached(url, false);
                            changed = true;
                        }
                        CacheState state = cached.getState();
                        // With auto-download on, a queued entry starts downloading unless it is
                        // not cacheable or its source is a live stream. Because of the else-if, a
                        // queued entry never reaches the reset below.
                        if (prefetch && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getSource().isLiveStream()) {
                                this.audio.cacheService.startDownload(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!sameList || !isPlaying)) {
                            // An entry still marked PLAYING or STREAMING that is not the active
                            // track is reset to STOPPED.
                            this.audio.cacheService.setStatus(url, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Only the active track of the shared playlist gets the service's live state.
                    // STREAMING takes precedence over PLAYING, PAUSED applies otherwise, and any
                    // other state leaves the entry untouched.
                    if (!sameList || !isPlaying) continue;
                    if (this.audio.audioService.isPlaying()) {
                        if (this.audio.audioService.isStreaming()) {
                            this.audio.cacheService.setStatus(url, CacheState.STREAMING);
                            changed = true;
                            continue;
                        }
                        this.audio.cacheService.setStatus(url, CacheState.PLAYING);
                        changed = true;
                        continue;
                    }
                    if (!this.audio.audioService.isPaused()) continue;
                    this.audio.cacheService.setStatus(url, CacheState.PAUSED);
                    changed = true;
                }
            } else {
                int n = this.audio.playlist.size();
                for (int i = 0; i < n; ++i) {
                    if (this.isCancelled()) break;
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item == null) continue;
                    String url = item.getUri();
                    if (!this.audio.cacheService.hasItem(url) || !this.audio.cacheService.getCacheItem(url).isCached() || preserve && this.audio.isCached(url)) continue;
                    this.audio.cacheService.setCached(url, false);
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override
    protected final void onPostExecute(Object object) {
        // The cast holds because doInBackground returns a boxed boolean on every path.
        Boolean changed = (Boolean)object;
        if (!this.isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
