/*
 * Runs on a background thread over the owner's playlist and syncs each item's entry in the cache
 * service with the current settings and playback. Cached marks are cleared unless caching is on
 * and the owner protects the key. Queued entries start downloading when auto-download is on.
 * Playing or streaming marks on items not currently playing become stopped, and the current item
 * is marked playing, streaming or paused. With no audio service, only cached marks are cleared.
 * The Boolean result decides whether onPostExecute refreshes the adapter. The owner must be
 * assigned before execute.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask {
    Audio95497 owner;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        
        // Without a playlist or cache service the task ends at once with false, so nothing is
        // redrawn.
        if (this.owner.playlist == null || this.owner.cacheService == null) {
            return new Boolean(changed);
        }
        
        // Both settings are read once per run, so a change made during a run takes effect on the
        // next one.
        boolean keepCache = CacheSettings.isCacheEnabled();
        boolean queueMode = CacheSettings.isAutoDownloadEnabled();
        
        if (this.owner.audioService != null) {
            boolean isPlayingCurrentPlaylist = this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist());
            // If the service is on a different playlist, isThisPlaying has no effect alone, since
            // each use also checks isPlayingCurrentPlaylist.
            AudioItem playingItem = isPlayingCurrentPlaylist ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
            
            int count = this.owner.playlist.size();
            
            for (int i = 0; i < count; i++) {
                // The cancel check happens per item, so an aborted run may already have changed
                // some entries.
                if (isCancelled()) {
                    break;
                }
                
                AudioItem item = this.owner.playlist.getItem(i);
                if (item == null) continue;
                
                String key = item.getUri();
                boolean isThisPlaying = item.isSameAs(playingItem);
                
                // Check if this item has cache state
                if (this.owner.cacheService.hasItem(key)) {
                    CacheItem cacheItem = this.owner.cacheService.getCacheItem(key);
                    
                    // Handle cached items cleanup
                    if (cacheItem.isCached() && !(keepCache && Audio95497.isProtected(this.owner, key))) {
                        // Example: with keepCache false every cached entry is unmarked; with
                        // keepCache true only keys the owner does not protect lose the mark.
                        this.owner.cacheService.setCached(key, false);
                        changed = true;
                    }
                    
                    // Handle queued items
                    CacheState state = cacheItem.getState();
                    // Live-stream or non-cacheable queued items are left queued. Starting a
                    // download leaves changed false, so it alone triggers no refresh.
                    if (queueMode && state == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getSource().isLiveStream()) {
                            this.owner.cacheService.startDownload(item.getUri(), false, false);
                        }
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                            && (!isPlayingCurrentPlaylist || !isThisPlaying)) {
                        // Handle playing/streaming states
                        this.owner.cacheService.setStatus(key, CacheState.STOPPED);
                        changed = true;
                    }
                }
                
                // No hasItem check guards this step, so the playing item's status is set even when
                // its key had no entry before.
                if (isPlayingCurrentPlaylist && isThisPlaying) {
                    // A current item that is neither playing nor paused keeps its old status.
                    if (this.owner.audioService.isPlaying()) {
                        if (this.owner.audioService.isStreaming()) {
                            this.owner.cacheService.setStatus(key, CacheState.STREAMING);
                            changed = true;
                        } else {
                            this.owner.cacheService.setStatus(key, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (this.owner.audioService.isPaused()) {
                        this.owner.cacheService.setStatus(key, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // With playback state unknown, statuses stay as they are and only cached marks are
            // cleared.
            int count = this.owner.playlist.size();
            
            for (int i = 0; i < count; i++) {
                if (isCancelled()) {
                    break;
                }
                
                AudioItem item = this.owner.playlist.getItem(i);
                if (item == null) continue;
                
                String key = item.getUri();
                
                // Handle cached items cleanup
                if (this.owner.cacheService.hasItem(key) && this.owner.cacheService.getCacheItem(key).isCached()
                        && !(keepCache && Audio95497.isProtected(this.owner, key))) {
                    this.owner.cacheService.setCached(key, false);
                    changed = true;
                }
            }
        }
        
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // doInBackground always returns a non-null Boolean, so this unboxing cannot fail.
        Boolean changed = (Boolean) result;
        
        // Only refresh UI if something changed and we're not cancelled
        if (!isCancelled() && changed) {
            // This runs on the UI thread, and a false result skips notifying the adapter.
            BaseAdapter adapter = (BaseAdapter) this.owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
