/*
 * Reconciles the cache service's per-item records with the settings and the player for each item
 * of audio.playlist, in the background, and refreshes the list only when a record changed.
 * doInBackground clears cached flags the settings no longer allow, starts downloads for QUEUED
 * items when auto download is on, stops PLAYING or STREAMING states on items the player is not
 * handling, and copies the player's state onto the item it is handling. The Boolean it returns
 * tells onPostExecute whether to call notifyDataSetChanged. audio must be assigned before the task
 * is executed.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// used to update cache state of items in the current playlist to reflect
// new changes, such as streaming, caching, cancelling, etc.
final class CacheRefreshTask16 extends AsyncTask
{
    Audio95414 audio;
  
    @Override
    protected void onCancelled()
    {

    }
    
    @Override
    protected Object doInBackground(Object[] params)
    {
        boolean change = false;
        
        // With no playlist or no bound cache service there is nothing to reconcile, so false is
        // returned and the list is left as it is.
        if(!(audio.playlist != null && audio.audioCacheService != null))
            return new Boolean(change);

        boolean streamingEnabled = CacheSettings.isAutoDownloadEnabled();
        boolean cachingEnabled = CacheSettings.isCacheEnabled();
        
        boolean checkPlaying = false;
        AudioItem playItem = null;
        
        // checkPlaying is set only when the player holds this same playlist; otherwise playItem is
        // an empty item, and with no player it stays null, so no item counts as the playback item.
        if(audio.audioService != null) {
            if((audio.playlist != null) && (audio.playlist.isSamePlaylist(audio.audioService.getPlaylist()))) {
                checkPlaying = true;
                playItem = audio.audioService.getCurrentItem();
            }
            else
                playItem = AudioItem.empty();
        }

        int nSize = audio.playlist.size();
        
        // The loop stops early once the task is cancelled; null entries are skipped.
        for(int nIter = 0; ((nIter < nSize) && (!isCancelled())); ++nIter) {
            AudioItem item = audio.playlist.getItem(nIter);
            if(item == null)
                continue;
            final String id = item.getUri();
            boolean playbackItem = ((checkPlaying) && (item.isSameAs(playItem)));

            // item is in cache
            if(audio.audioCacheService != null) {
                if(audio.audioCacheService.hasItem(id)) {
                    // Example: with caching disabled, a cached item loses its flag even when
                    // isCachedLocally is true for it.
                    CacheItem citem = audio.audioCacheService.getCacheItem(id);
                    // drop the cached copy unless caching is on and the item is to be kept
                    if(citem.isCached() && !(cachingEnabled && audio.isCachedLocally(id))) {
                        audio.audioCacheService.setCached(id, false);
                        change = true;
                    }
                    
                    // playback states are only checked while the player service is bound
                    if(audio.audioService != null) {
                        CacheState state = citem.getState();
                        // A QUEUED item starts a download only when auto download is on, the item
                        // is cacheable and its source is not a live stream; this does not set
                        // change, so no redraw follows from it.
                        if(streamingEnabled && (state == CacheState.QUEUED)) {
                            if(item.isCacheable() && !(item.getSource().isLiveStream())) {
                                audio.audioCacheService.startDownload(item.getUri(), false, false);
                            }
                        }
                        else if(((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && !(playbackItem && checkPlaying)) {
                            // A PLAYING or STREAMING record on an item the player is not handling
                            // is reset to STOPPED, so rows the player has left stop showing as
                            // active.
                            audio.audioCacheService.setStatus(id, CacheState.STOPPED);
                            change = true;
                        }
                    }
                }
            } 

            
            // mirror the player's state on the item it is handling
            if(playbackItem && checkPlaying) {
                // STREAMING when streaming, else PLAYING; PAUSED when paused. A stopped player
                // leaves the state untouched.
                if(audio.audioService.isPlaying()) {
                    if(audio.audioService.isStreaming()) {
                        audio.audioCacheService.setStatus(id, CacheState.STREAMING);
                        change = true;
                    }
                    else {
                        audio.audioCacheService.setStatus(id, CacheState.PLAYING);
                        change = true;
                    }
                }
                else if(audio.audioService.isPaused()) {
                    audio.audioCacheService.setStatus(id, CacheState.PAUSED);
                    change = true;
                }
            }
        }
        // True when any record was changed during the walk.
        return new Boolean(change);
    }


    @Override
    protected void onPostExecute(Object value)
    {
        Boolean change = (Boolean)value;
        // Nothing is redrawn when the task was cancelled or no record changed.
        if(!isCancelled() && (change.booleanValue() == true)) {
            BaseAdapter listAdapter = (BaseAdapter)audio.getListAdapter();
            if(listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }

    }
}
