/*
 * Reconciles cache-service entries with the Audio94060 activity's playlist on a background thread.
 * doInBackground clears cached flags unless persistent caching is on and Audio94060.isTrackCached
 * confirms the track. With a bound audio service it also starts queued downloads when auto
 * download is enabled, stops entries left PLAYING or STREAMING for items that are not current, and
 * sets the current item's status. The returned Boolean tells onPostExecute whether to notify the
 * list adapter.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheTaskAlt extends AsyncTask {
    /**
     * Must be set before execute; doInBackground and onPostExecute dereference it without a null
     * check.
     */
    Audio94060 activity;

    @Override
    protected final Object doInBackground(Object obj[]) {
        // Becomes true on any setCached or setStatus call; startDownload does not set it.
        boolean flag;
        // Missing playlist or cache service means nothing to reconcile and a false result.
        if (activity.playlist == null || activity.cacheService == null)
        {
            if (activity.playlist != null) {
            	if(activity.cacheService != null);
            }
            flag = false;
        } else {
        	boolean cacheForever = CacheSettings.isCacheEnabled();
        	boolean autoDelete = CacheSettings.isAutoDownloadEnabled();
            if(activity.audioService != null) {
                // playingItem is the service's current item only when the service plays this same
                // playlist; otherwise it is AudioItem.empty().
                boolean playingPlaylistSong = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem playingItem = playingPlaylistSong ?
                						activity.audioService.getCurrentItem() :
                						AudioItem.empty();

                int itemCount = activity.playlist.size();
                flag = false;
                // Checking isCancelled() on each pass lets cancel stop the walk early.
                for(int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if(audioItem == null)
                        continue;
                    
                    String id = audioItem.getUri();
                    boolean isPlayingSong = audioItem.isSameAs(playingItem);
                    if(activity.cacheService.hasItem(id)) {
                        CacheItem cacheItem = activity.cacheService.getCacheItem(id);
                        if (cacheItem.isCached() &&
                            	!(cacheForever && Audio94060.isTrackCached(activity, id))) {
                            activity.cacheService.setCached(id, false);
                            flag = true;
                        }
                        CacheState state = cacheItem.getState();
                        if(autoDelete && state == com.DraleRo.OumKalthoum.CacheState.QUEUED) {
                            // Downloads start only for QUEUED entries of cacheable items that are
                            // not live streams.
                            if(audioItem.isCacheable() && !audioItem.getSource().isLiveStream())
                                activity.cacheService.startDownload(audioItem.getUri(), false, false);
                        } else if((state == CacheState.PLAYING ||
                        			state == CacheState.STREAMING)
                        		  && (playingPlaylistSong == false ? true : !isPlayingSong)) {
                        	activity.cacheService.setStatus(id, CacheState.STOPPED);
                            flag = true;
                        }
                    }
                    // This status update runs even when the cache has no entry for the id:
                    // STREAMING or PLAYING while playing, PAUSED when paused.
                    if(playingPlaylistSong && isPlayingSong)
                        if(activity.audioService.isPlaying()) { 
                            if(activity.audioService.isStreaming()) {
                                activity.cacheService.setStatus(id, CacheState.STREAMING);
                                flag = true;
                            } else {
                                activity.cacheService.setStatus(id, CacheState.PLAYING);
                                flag = true;
                            }
                        } else
                        if(activity.audioService.isPaused()) {
                            activity.cacheService.setStatus(id, CacheState.PAUSED);
                            flag = true;
                        }
                }

            } else {
                // With no audio service, only the cached-flag rule is applied.
                int itemCount = activity.playlist.size();
                flag = false;
                for(int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem audioItem = activity.playlist.getItem(i);
                    if(audioItem == null)
                        continue;
                    
                    String id = audioItem.getUri();
                    if(activity.cacheService.hasItem(id)) {
                        CacheItem cacheItem = activity.cacheService.getCacheItem(id);
                        if (cacheItem.isCached() &&
                            	!(cacheForever && Audio94060.isTrackCached(activity, id))) {
                            activity.cacheService.setCached(id, false);
                            flag = true;
                        }
                    }
                }
            }
        }
        // Boxed because the raw AsyncTask passes results as Object.
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean changed = (Boolean) obj;
        // The refresh needs both an uncancelled task and a true result.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            // getListAdapter may return null, and then no refresh is done.
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
