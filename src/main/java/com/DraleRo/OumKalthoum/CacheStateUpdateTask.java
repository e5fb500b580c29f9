/*
 * Does for Audio95413 the same pass the cache refresh task does elsewhere: in the background it
 * walks audio.playlist, clears cached flags the settings forbid, starts downloads for QUEUED
 * items, stops stale PLAYING or STREAMING records, and copies the player's state onto the item
 * being played. doInBackground returns a Boolean saying whether any record changed, and
 * onPostExecute redraws the list only then. audio must be assigned before execution.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// used to update cache state of items in the current playlist to reflect
// new changes, such as streaming, caching, cancelling, etc.
final class CacheStateUpdateTask extends AsyncTask
{
    Audio95413 audio;
  
    @Override
    protected void onCancelled()
    {
    }
    
    @Override
    protected Object doInBackground(Object[] params)
    {
        boolean change = false;
        
        // Both a playlist and a bound cache service are needed; otherwise false comes back and
        // nothing is redrawn.
        if(!(audio.playlist != null && audio.cacheService != null))
            return new Boolean(change);

        boolean streamingEnabled = CacheSettings.isAutoDownloadEnabled();
        boolean cachingEnabled = CacheSettings.isCacheEnabled();
        
        boolean checkPlaying = false;
        AudioItem playItem = null;
        
        // playItem is the player's current item only when the player holds this playlist;
        // otherwise it is an empty item or, with no player, null.
        if(audio.audioService != null) {
            if((audio.playlist != null) && (audio.playlist.isSamePlaylist(audio.audioService.getPlaylist()))) {
                checkPlaying = true;
                playItem = audio.audioService.getCurrentItem();
            }
            else
                playItem = AudioItem.empty();
        }

        int nSize = audio.playlist.size();
        
        // Checking isCancelled on each step lets a cancel stop the walk between items.
        for(int nIter = 0; ((nIter < nSize) && (!isCancelled())); ++nIter) {
            AudioItem item = audio.playlist.getItem(nIter);
            if(item == null)
                continue;
            final String id = item.getUri();
            boolean playbackItem = ((checkPlaying) && (item.isSameAs(playItem)));

            // item is in cache
            if(audio.cacheService != null) {
                if(audio.cacheService.hasItem(id)) {
                    CacheItem citem = audio.cacheService.getCacheItem(id);
                    // drop the cached copy unless caching is on and the item is to be kept
                    if(citem.isCached() && !(cachingEnabled && Audio95413.isCached(audio, id))) {
                        // Example: caching on but Audio95413.isCached(audio, id) false still
                        // clears the flag.
                        audio.cacheService.setCached(id, false);
                        change = true;
                    }
                    
                    // playback states are only checked while the player service is bound
                    if(audio.audioService != null) {
                        CacheState state = citem.getState();
                        // Starting a download leaves change false, so it alone does not trigger a
                        // redraw.
                        if(streamingEnabled && (state == CacheState.QUEUED)) {
                            if(item.isCacheable() && !(item.getSource().isLiveStream())) {
                                audio.cacheService.startDownload(item.getUri(), false, false);
                            }
                        }
                        else if(((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && !(playbackItem && checkPlaying)) {
                            // Only the item the player is handling may stay PLAYING or STREAMING;
                            // every other such record becomes STOPPED.
                            audio.cacheService.setStatus(id, CacheState.STOPPED);
                            change = true;
                        }
                    }
                }
            } 
            
            // mirror the player's state on the item it is handling
            if(playbackItem && checkPlaying) {
                // Playing sets STREAMING or PLAYING by isStreaming, paused sets PAUSED, and any
                // other player state leaves the record unchanged.
                if(audio.audioService.isPlaying()) {
                    if(audio.audioService.isStreaming()) {
                        audio.cacheService.setStatus(id, CacheState.STREAMING);
                        change = true;
                    }
                    else {
                        audio.cacheService.setStatus(id, CacheState.PLAYING);
                        change = true;
                    }
                }
                else if(audio.audioService.isPaused()) {
                    audio.cacheService.setStatus(id, CacheState.PAUSED);
                    change = true;
                }
            }
        }
        return new Boolean(change);
    }

    @Override
    protected void onPostExecute(Object value)
    {
        Boolean change = (Boolean)value;
        // A cancelled task or an unchanged pass skips the redraw.
        if(!isCancelled() && (change.booleanValue() == true)) {
            BaseAdapter listAdapter = (BaseAdapter)audio.getListAdapter();
            if(listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
