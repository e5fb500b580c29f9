/*
 * Background pass that reconciles each playlist entry's cache record with storage and, when the
 * audio service is bound, with what that service is playing. The owning activity must be assigned
 * to audio before execute, because doInBackground reads its playlist, cacheService, audioService
 * and isCached helper. The pass returns whether any record was altered. onPostExecute then runs on
 * the UI thread and refreshes the list adapter only on a true result from a pass that was not
 * cancelled, so an unchanged pass causes no redraw.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio95489CacheRefreshTask
extends AsyncTask<Void, Void, Boolean> {
    /**
     * Set by the creator before execute; every step dereferences it without a null check.
     */
    Audio95489 audio;

    @Override
    protected final Boolean doInBackground(Void ... params) {
        // With no playlist or cache service there is nothing to reconcile, and returning false
        // skips the adapter refresh.
        if (this.audio.playlist == null || this.audio.cacheService == null) {
            return false;
        }
        boolean storageAvailable = CacheSettings.isCacheEnabled();
        boolean cachingEnabled = CacheSettings.isAutoDownloadEnabled();
        boolean changed = false;
        if (this.audio.audioService != null) {
            // Live playback states apply only when the service's playlist is this one; otherwise
            // AudioItem.empty() stands in for the current item and isCurrentPlaylist alone blocks
            // the live states.
            boolean isCurrentPlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
            AudioItem currentItem = isCurrentPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.audio.playlist.size();
            // isCancelled is checked on each pass, so a cancelled task stops early and returns the
            // changes it has made so far.
            for (int i = 0; i < count && !this.isCancelled(); ++i) {
                AudioItem audioItem = this.audio.playlist.getItem(i);
                if (audioItem == null) {
                    continue;
                }
                String id = audioItem.getUri();
                boolean isCurrentItem = audioItem.isSameAs(currentItem);
                if (this.audio.cacheService.hasItem(id)) {
                    CacheItem cacheItem = this.audio.cacheService.getCacheItem(id);
                    // Cached entries stay only while storage is available and the file is present
                    if (cacheItem.isCached() && (!storageAvailable || !this.audio.isCached(id))) {
                        this.audio.cacheService.setCached(id, false);
                        changed = true;
                    }
                    CacheState cacheState = cacheItem.getState();
                    // A queued entry starts a download only while auto-download is on, and never
                    // for an item that is not cacheable or whose source is a live stream.
                    if (cachingEnabled && cacheState == CacheState.QUEUED) {
                        if (audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            this.audio.cacheService.startDownload(audioItem.getUri(), false, false);
                        }
                    } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                        // Resets a stale live state to STOPPED, for example PLAYING on entry 3
                        // after playback has moved to entry 4.
                        if (!isCurrentPlaylist || !isCurrentItem) {
                            this.audio.cacheService.setStatus(id, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }
                // Runs after the reset and also for items with no cache record, so the current
                // item takes the service's live state: STREAMING or PLAYING while playing, PAUSED
                // while paused, and untouched otherwise.
                if (isCurrentPlaylist && isCurrentItem) {
                    if (this.audio.audioService.isPlaying()) {
                        if (this.audio.audioService.isStreaming()) {
                            this.audio.cacheService.setStatus(id, CacheState.STREAMING);
                            changed = true;
                        } else {
                            this.audio.cacheService.setStatus(id, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (this.audio.audioService.isPaused()) {
                        this.audio.cacheService.setStatus(id, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // With no audio service bound, only the stored-file check runs and live states are
            // left as they are.
            int count = this.audio.playlist.size();
            for (int i = 0; i < count && !this.isCancelled(); ++i) {
                AudioItem audioItem = this.audio.playlist.getItem(i);
                if (audioItem == null) {
                    continue;
                }
                String id = audioItem.getUri();
                if (this.audio.cacheService.hasItem(id) && this.audio.cacheService.getCacheItem(id).isCached() && (!storageAvailable || !this.audio.isCached(id))) {
                    this.audio.cacheService.setCached(id, false);
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // The adapter is redrawn only after a pass that changed a record and was not cancelled.
        if (!this.isCancelled() && result.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter)this.audio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
