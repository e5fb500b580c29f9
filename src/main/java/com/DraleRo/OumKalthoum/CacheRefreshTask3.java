package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Off the UI thread, reconciles each playlist item's cache entry with storage and with the player.
 * The result tells onPostExecute whether the list needs redrawing.
 */
final class CacheRefreshTask3 extends AsyncTask
{
    Audio95480 activity;
    
    @Override
    protected final Object doInBackground(final Object[] params) {
        boolean changed;
        // Without a playlist or cache service nothing is checked, and the result is false.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            // Storage state is read once per run, so a change during the loop only shows on the
            // next run.
            final boolean readable = StorageState.isReadable();
            final boolean writable = StorageState.isWritable();
            if (this.activity.audioService != null) {
                final boolean samePlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                // When the service plays another playlist, the current item is AudioItem.empty(),
                // so no entry here counts as current.
                final AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                final int count = this.activity.playlist.size();
                changed = false;
                // Cancelling stops the loop early. Entries already visited keep their updates.
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    final AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        final String key = item.getKey();
                        final boolean isCurrent = item.isSame(currentItem);
                        if (this.activity.audioCacheService.contains(key)) {
                            final CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
                            // A cached entry whose file can no longer be read is no longer cached
                            if (cacheItem.isCached() && !(readable && Audio95480.isCacheFilePresent(this.activity, key))) {
                                this.activity.audioCacheService.setCached(key, false);
                                changed = true;
                            }
                            final ItemStatus status = cacheItem.getStatus();
                            // A queued entry starts downloading only with writable storage and a
                            // downloadable, non-local source.
                            if (writable && status == ItemStatus.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLocal()) {
                                    this.activity.audioCacheService.download(item.getKey(), false, false);
                                }
                            }
                            else if ((status == ItemStatus.PLAYING || status == ItemStatus.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.activity.audioCacheService.setStatus(key, ItemStatus.STOPPED);
                                changed = true;
                            }
                        }
                        // While the current item is playing or paused, changed is set even if its
                        // status was already that, so the list redraws on every run. When it is
                        // neither, its status is left as is.
                        if (samePlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(key, ItemStatus.STREAMING);
                                    changed = true;
                                }
                                else {
                                    this.activity.audioCacheService.setStatus(key, ItemStatus.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(key, ItemStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without the audio service, only stale cached flags are cleared. Statuses are
                // left untouched.
                final int count = this.activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    final AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        final String key = item.getKey();
                        if (this.activity.audioCacheService.contains(key) && this.activity.audioCacheService.getItem(key).isCached() && !(readable && Audio95480.isCacheFilePresent(this.activity, key))) {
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
        // Runs on the UI thread. The list is redrawn only when something changed and the task
        // wasn't cancelled.
        if (!this.isCancelled() && b) {
            final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
