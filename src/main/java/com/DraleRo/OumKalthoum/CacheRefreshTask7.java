/*
 * Runs in the background over the activity's playlist, bringing each item's cache-service entry in
 * line with the settings and with what the playback service is playing. It returns whether any
 * entry changed, and onPostExecute uses that to refresh the list adapter on the UI thread. The
 * audio field has to be assigned before execute, because doInBackground dereferences it without a
 * check.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask7 extends AsyncTask {
    Audio95493 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean hasDirtyCacheItem;

        // With no playlist or no cache service, nothing is touched and the result is false.
        if (this.audio.playlist != null && this.audio.cacheService != null) {
            // Both settings are read once per run, so a change made while the task is running
            // takes effect on the next run.
            boolean removeNonPlayingFromCacheIfLeached = CacheSettings.isCacheEnabled();
            boolean downloadQueuedInBackground2 = CacheSettings.isAutoDownloadEnabled();

            if (this.audio.playbackService != null) {
                // The selection counts only when the service is playing this same playlist;
                // otherwise AudioItem.empty() is used, and no item in the loop is treated as the
                // selected one.
                boolean selectedItemIsPlaylistMember = this.audio.playlist.isSamePlaylist(this.audio.playbackService.getPlaylist());
                AudioItem selectedAudioItem;
                if (selectedItemIsPlaylistMember) {
                    selectedAudioItem = this.audio.playbackService.getCurrentItem();
                } else {
                    selectedAudioItem = AudioItem.empty();
                }
                int size = this.audio.playlist.size();
                hasDirtyCacheItem = false;

                // isCancelled is checked before each item, so a cancel stops the loop between
                // items; changes already made stay in place.
                for (int currentIndex = 0; (currentIndex < size) && !isCancelled(); currentIndex++) {
                    AudioItem targetAudioItem = this.audio.playlist.getItem(currentIndex);
                    if (targetAudioItem != null) {
                        String cacheKey = targetAudioItem.getUri();
                        boolean targetAudioItemSelected = targetAudioItem.isSameAs(selectedAudioItem);

                        if (this.audio.cacheService.hasItem(cacheKey)) {
                            CacheItem currentCacheItem = this.audio.cacheService.getCacheItem(cacheKey);
                            // The cached flag is cleared unless the remove-non-playing setting is
                            // on and isCached returns true for this key.
                            if (currentCacheItem.isCached()
                                    && (!removeNonPlayingFromCacheIfLeached || !this.audio.isCached(cacheKey))) {
                                this.audio.cacheService.setCached(cacheKey, false);
                                hasDirtyCacheItem = true;
                            }
                            // The download branch needs auto-download on, state QUEUED, a
                            // cacheable item and a source that is not a live stream. Because of
                            // else-if, a QUEUED item never reaches the STOPPED check. Example: an
                            // item in PLAYING state that is not the selected one is set to STOPPED
                            // and marks the pass dirty.
                            CacheState currentCacheState = currentCacheItem.getState();
                            if (downloadQueuedInBackground2 && currentCacheState == CacheState.QUEUED) {
                                if (targetAudioItem.isCacheable() && !targetAudioItem.getSource().isLiveStream()) {
                                    this.audio.cacheService.startDownload(targetAudioItem.getUri(), false, false);
                                }
                            } else if (((currentCacheState == CacheState.PLAYING) || (currentCacheState == CacheState.STREAMING))
                                    && (!selectedItemIsPlaylistMember || !targetAudioItemSelected)) {
                                this.audio.cacheService.setStatus(cacheKey, CacheState.STOPPED);
                                hasDirtyCacheItem = true;
                            }
                        }
                        // This step runs after the STOPPED step, so the selected item ends up with
                        // its live status: STREAMING or PLAYING while playing, PAUSED while
                        // paused. In any other service state its status is left as it is.
                        if (selectedItemIsPlaylistMember && targetAudioItemSelected) {
                            if (this.audio.playbackService.isPlaying()) {
                                if (this.audio.playbackService.isStreaming()) {
                                    this.audio.cacheService.setStatus(cacheKey, CacheState.STREAMING);
                                    hasDirtyCacheItem = true;
                                } else {
                                    this.audio.cacheService.setStatus(cacheKey, CacheState.PLAYING);
                                    hasDirtyCacheItem = true;
                                }
                            } else if (this.audio.playbackService.isPaused()) {
                                this.audio.cacheService.setStatus(cacheKey, CacheState.PAUSED);
                                hasDirtyCacheItem = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service, the only change possible is clearing cached flags; no
                // statuses change and no downloads start.
                int size = this.audio.playlist.size();
                hasDirtyCacheItem = false;

                for (int currentIndex = 0; (currentIndex < size) && !isCancelled(); currentIndex++) {
                    AudioItem targetAudioItem = this.audio.playlist.getItem(currentIndex);
                    if (targetAudioItem != null) {
                        String cacheKey = targetAudioItem.getUri();
                        if (this.audio.cacheService.hasItem(cacheKey)
                                && this.audio.cacheService.getCacheItem(cacheKey).isCached()
                                && (!removeNonPlayingFromCacheIfLeached || !this.audio.isCached(cacheKey))) {
                            this.audio.cacheService.setCached(cacheKey, false);
                            hasDirtyCacheItem = true;
                        }
                    }
                }
            }
        } else {
            if (this.audio.playlist != null) {
                AudioCacheService cacheService = this.audio.cacheService;
            }
            hasDirtyCacheItem = false;
        }

        // The flag is boxed because this raw AsyncTask returns Object.
        return new Boolean(hasDirtyCacheItem);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The Boolean cast matches what doInBackground returns. The adapter refresh is skipped if
        // the task was cancelled, nothing changed, or there is no adapter.
        Boolean hasDirtyCacheItem = (Boolean) result;
        if (!isCancelled() && hasDirtyCacheItem) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
