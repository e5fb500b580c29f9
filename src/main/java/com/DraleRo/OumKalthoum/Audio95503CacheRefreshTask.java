/*
 * Walks the activity's playlist off the UI thread and brings each track's cache entry in line with
 * the settings and the player. Stale cached flags are cleared, QUEUED tracks may start
 * downloading, and PLAYING or STREAMING marks move to whichever track the player is on.
 * doInBackground reads and writes through the activity's playlist, audioCacheService and
 * audioService fields. It returns a Boolean saying whether any entry was touched, and
 * onPostExecute, on the UI thread, uses it to decide whether to refresh the list adapter.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles the playlist's cache flags and statuses with the player. It
 * returns whether anything changed, so the list is redrawn only then.
 */
final class Audio95503CacheRefreshTask extends AsyncTask {
    /**
     * This field is never assigned in this class, so it has to be set before execute; a null value
     * throws on the first field read in doInBackground.
     */
    Audio95503 activity;

    Audio95503CacheRefreshTask() {
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject) {
        boolean cacheChanged = false;
        // Without both a playlist and a cache service there is nothing to reconcile, and the
        // result is false.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            // Both settings are read once per pass, so every item in the loop is judged against
            // the same values even if a setting changes meanwhile.
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
            if (this.activity.audioService != null) {
                boolean matchesPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // When the service holds a different playlist, AudioItem.empty() is compared
                // instead. The status update below still also requires matchesPlaylist.
                AudioItem currentItem = matchesPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                // The size is taken once, so items added during the pass are not visited.
                int playListSize = this.activity.playlist.size();
                int i = 0;

                // isCancelled is checked before each item, so a cancel stops the pass between
                // items. Null items are skipped.
                while (i < playListSize && !isCancelled()) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String audioId = item.getUri();
                        boolean isSameAudio = item.isSameAs(currentItem);
                        if (this.activity.audioCacheService.hasItem(audioId)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(audioId);
                            // Drop the cached flag unless caching is enabled and the entry still checks out
                            if (cacheItem.isCached() && !(cacheEnabled && this.activity.isCached(audioId))) {
                                this.activity.audioCacheService.setCached(audioId, false);
                                cacheChanged = true;
                            }
                            // The state is read from the CacheItem fetched above, before any
                            // setStatus call below, so the stop check sees the state this item had
                            // at the start of its turn.
                            CacheState cacheState = cacheItem.getState();
                            // With autoDownload on, a QUEUED entry starts downloading if it is
                            // streamable and incomplete. Every other case goes to the stop check.
                            if (!autoDownload || cacheState != CacheState.QUEUED) {
                                if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                    // A PLAYING or STREAMING entry that is not the service's
                                    // current item is reset to STOPPED.
                                    if (!matchesPlaylist || !isSameAudio) {
                                        this.activity.audioCacheService.setStatus(audioId, CacheState.STOPPED);
                                        cacheChanged = true;
                                    }
                                }
                            } else if (item.isCacheable() && !item.getSource().isLiveStream()) {
                                // Starting a download does not set cacheChanged, so a download
                                // start alone does not redraw the list.
                                this.activity.audioCacheService.startDownload(item.getUri(), false, false);
                            }
                        }

                        // Runs after the stop check, so the current item's status is set last from
                        // the live state. It becomes STREAMING or PLAYING while playing, PAUSED
                        // while paused, and is left unchanged otherwise.
                        if (matchesPlaylist && isSameAudio) {
                            // Example: the service is on this track and streaming, so a PLAYING
                            // entry passes the stop check untouched and then becomes STREAMING.
                            // cacheChanged is set whenever the track plays or is paused, even if
                            // the status already had that value, so the list redraws on every pass
                            // during playback.
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(audioId, CacheState.STREAMING);
                                } else {
                                    this.activity.audioCacheService.setStatus(audioId, CacheState.PLAYING);
                                }
                                cacheChanged = true;
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(audioId, CacheState.PAUSED);
                                cacheChanged = true;
                            }
                        }
                    }
                    ++i;
                }
            } else {
                // With no player bound, only stale cached flags are cleared; statuses and
                // downloads are left as they are.
                int playListSize = this.activity.playlist.size();
                int i = 0;
                while (i < playListSize && !isCancelled()) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String audioId = item.getUri();
                        if (this.activity.audioCacheService.hasItem(audioId)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(audioId);
                            if (cacheItem.isCached() && !(cacheEnabled && this.activity.isCached(audioId))) {
                                this.activity.audioCacheService.setCached(audioId, false);
                                cacheChanged = true;
                            }
                        }
                    }
                    ++i;
                }
            }
        } else {
            if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.audioCacheService;
            }
        }

        return Boolean.valueOf(cacheChanged);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object paramObject) {
        // doInBackground always returns a non-null Boolean, so this unboxing never sees null.
        Boolean cacheChanged = (Boolean) paramObject;
        // A cancelled task never touches the adapter, even if entries changed.
        if (!isCancelled() && cacheChanged.booleanValue()) {
            // A null adapter is skipped, and then nothing is redrawn.
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
