/*
 * Reconciles cache-service entries with the Audio94058 activity's playlist on a background thread
 * and refreshes the list only if something changed. doInBackground walks the playlist and clears
 * cached flags that persistent caching does not cover. With a bound audio service it also starts
 * queued downloads when CacheSettings.isAutoDownloadEnabled() is true and sets each entry's status
 * to match the item being played. It returns whether any entry changed, and onPostExecute then
 * notifies the list adapter.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheTask extends AsyncTask {
    /**
     * Must be set before execute, because doInBackground and onPostExecute dereference it without
     * a null check.
     */
    Audio94058 activity;

    @Override
    protected final Object doInBackground(Object obj[]) {
        // True once any setCached or setStatus call has been made; startDownload alone leaves it
        // false, so a download start triggers no list refresh.
        boolean flag;
        // Without a playlist or a cache service there is nothing to reconcile, and the result is
        // false.
        if (activity.playlist == null || activity.cacheService == null)
        {
            if (activity.playlist != null) {
            	if(activity.cacheService != null);
            }
            flag = false;
        } else {
        	boolean cacheForever = CacheSettings.isCacheEnabled(); // Check if persistent caching is enabled
            boolean autoDelete = CacheSettings.isAutoDownloadEnabled(); // Check if auto-delete is enabled

            // Loop through list, compare cache items with current state
            if(activity.audioService != null) {
                // A playing item can belong to this list only when the service's playlist is the
                // same one; otherwise playingItem is AudioItem.empty(), and the status block below
                // is skipped anyway because it also needs playingPlaylistSong.
                boolean playingPlaylistSong = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem playingItem = playingPlaylistSong
                						? activity.audioService.getCurrentItem()
                						: AudioItem.empty();
                int itemCount = activity.playlist.size();
                flag = false;
                // isCancelled() is checked on every pass, so a cancelled task stops partway;
                // AsyncTask then calls onCancelled instead of onPostExecute, so no refresh
                // follows.
                for(int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    // Null playlist entries are skipped.
                    if(audioItem != null) {

                        // Get item id
                        String id = audioItem.getUri();
                        boolean isPlayingItem = audioItem.isSameAs(playingItem);

                        // Check if item exists in cache
                        if (activity.cacheService.hasItem(id)) {
                            CacheItem cacheItem = activity.cacheService.getCacheItem(id);

                            // Clear the cached flag unless persistent caching applies to this item
                            if (cacheItem.isCached() &&
                            	!(cacheForever && activity.isCached(id))) {
                                // Example: with cacheForever true and activity.isCached(id) true,
                                // the flag is kept; with cacheForever false, any cached entry is
                                // cleared whatever isCached returns.
                                activity.cacheService.setCached(id, false);
                                flag = true;
                            }

                            CacheState state = cacheItem.getState();

                            // With auto-delete on, start downloading queued items
                            if(autoDelete && state == com.DraleRo.OumKalthoum.CacheState.QUEUED) {
                                if(audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                                    // Only QUEUED entries whose item is cacheable and not a live
                                    // stream are started.
                                    activity.cacheService.startDownload(audioItem.getUri(), false, false);
                                }
                            } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) &&
                            			(!playingPlaylistSong || !isPlayingItem)) {
                                // An entry still marked PLAYING or STREAMING whose item is not the
                                // current item of the playing playlist is reset to STOPPED.
                                activity.cacheService.setStatus(id, CacheState.STOPPED);
                                flag = true;
                            }
                        }

                        // Set status updates for currently playing song
                        if(playingPlaylistSong && isPlayingItem) {
                            // The current item's status follows the service: STREAMING or PLAYING
                            // while playing, PAUSED when paused, and no change otherwise. This
                            // runs even when the cache has no entry for the id.
                            if(activity.audioService.isPlaying()) {
                                if(activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(id, CacheState.STREAMING);
                                    flag = true;
                                } else {
                                    activity.cacheService.setStatus(id, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else {
                                if(activity.audioService.isPaused()) {
                                    activity.cacheService.setStatus(id, CacheState.PAUSED);
                                    flag = true;
                                }
                            }
                        }
                    }
                }
            } else {
                // With no audio service there is no playing item to compare against, so only the
                // cached-flag rule is applied.
                int itemCount = activity.playlist.size();
                flag = false;
                for(int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if(audioItem == null)
                        continue;
                    
                    String id = audioItem.getUri();
                    if(activity.cacheService.hasItem(id)) {
                        CacheItem cacheItem = activity.cacheService.getCacheItem(id);

                        // Clear the cached flag unless persistent caching applies to this item
                        if (cacheItem.isCached() &&
                        	!(cacheForever && activity.isCached(id))) {
                            activity.cacheService.setCached(id, false);
                            flag = true;
                        }
                    }
                }
            }
        }
        // Returned as Object because the raw AsyncTask type passes results untyped; onPostExecute
        // casts it back to Boolean.
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean changed = (Boolean) obj;
        // A true result is needed for the refresh, so an unchanged list is not redrawn.
        if (!isCancelled() && changed) {
            // getListAdapter may return null, and then no refresh is done.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
