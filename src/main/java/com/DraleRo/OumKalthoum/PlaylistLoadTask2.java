/*
 * Brings the cache service's cached flags and per-item states in line with the activity's playlist
 * and playback, in the background. It returns whether anything changed, so that onPostExecute can
 * refresh the list adapter on the UI thread. The activity field must be set before execute. With
 * no playlist or cache service, it returns false at once.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistLoadTask2 extends AsyncTask {
	Audio94041 activity;				
	
	protected Object doInBackground(Object[] args) {
	    boolean hasChanged = false;
	    if (activity.playlist == null || activity.cacheService == null)
	    {
	    	return new Boolean(hasChanged);
	    }  
	       		    	
	    // Both settings are read once per run, so a change made during the loop applies only on
	    // the next run.
	    boolean autoCache = CacheSettings.isCacheEnabled();
	    boolean deleteAfter = CacheSettings.isAutoDownloadEnabled();
	    
	    if (activity.audioService != null)
	    {
	    	// For a different playlist, currentItem is AudioItem.empty(), and the status update
	    	// below also requires samePlaylist.
	    	boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
	    	AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
	    	
	    	int playlistSize = activity.playlist.size();
	    	for (int i = 0; i < playlistSize; i++) {
	    		// A cancel stops the loop between items and keeps any changes already made.
	    		if (isCancelled()){
                    break;
                }
	    		AudioItem item = activity.playlist.getItem(i);	    		
	    		if (item == null){
	    			continue;
	    		}
	    		
	    		String key = item.getUri();
	    		boolean currentlyPlayingItem = item.isSameAs(currentItem);
	    		
	    		if (activity.cacheService.hasItem(key)){
	    			CacheItem cacheItem = activity.cacheService.getCacheItem(key);
	    		    
	    		    // The cached flag is cleared when caching is off or the activity no longer
	    		    // reports the key as cached. For example, autoCache true and isCached false
	    		    // clears it.
	    		    if (cacheItem.isCached() && (!autoCache || !activity.isCached(key))){
	    		    	activity.cacheService.setCached(key, false);	    		    	
	    		    	hasChanged = true;
	    		    }	    		  	
	    		    
	    		    CacheState state = cacheItem.getState();
	    		    
	    		    // A QUEUED item that is cacheable and not a live stream starts a download;
	    		    // this branch never sets hasChanged.
	    		    if (deleteAfter && state == CacheState.QUEUED){
	    	            if (item.isCacheable() && !item.getSource().isLiveStream()){
	    	            	AudioCacheService cacheService = activity.cacheService;
	    	            	String url = item.getUri();
	    	            	cacheService.startDownload(url, false, false);
	    	            }
	    		    } 
	    		    else {	    		    	
		    		    // Example: an item marked PLAYING that is not the current item of this
		    		    // same playlist becomes STOPPED.
		    		    if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !currentlyPlayingItem)) {
		    		        activity.cacheService.setStatus(key, CacheState.STOPPED);
		    		        hasChanged = true;
		    		    }
	    		    }	    		   
	    		}
	    		
	    		// This runs even without a cache entry: playing gives STREAMING or PLAYING, paused
	    		// gives PAUSED, and any other state changes nothing.
	    		if (samePlaylist && currentlyPlayingItem) {	    			
	    			if (activity.audioService.isPlaying()) {
	    				if (activity.audioService.isStreaming()) {
	    					activity.cacheService.setStatus(key, CacheState.STREAMING); 
		    				hasChanged = true;
	    				}
	    				else {	    					
	    					activity.cacheService.setStatus(key, CacheState.PLAYING);		    				
	    					hasChanged = true;
		    			}
	    			}
	    			else if (activity.audioService.isPaused()) {
	        			activity.cacheService.setStatus(key, CacheState.PAUSED);
	    				hasChanged = true;
	        		}
	    		}
	    	}
	    }
	    else
	    {
	    	// Without an audio service, only the cached flags are reconciled and states are left
	    	// untouched.
	    	int playlistSize = activity.playlist.size();
	    	
			for (int i = 0; i < playlistSize; i++)
			{
				if (isCancelled()){
	                break;
	            }
				
				AudioItem item = activity.playlist.getItem(i);
	            if (item == null){
	            	continue;
	            }
	            
	            String key = item.getUri();
	            if (activity.cacheService.hasItem(key)){
	            	CacheItem cacheItem = activity.cacheService.getCacheItem(key);
	            	if (cacheItem.isCached() && (!autoCache || !activity.isCached(key))){
	            		activity.cacheService.setCached(key, false);
	    		    	hasChanged = true;
	    		    }
	            }
			}	    	
	    }
	    
	    return new Boolean(hasChanged);
	}
	
	protected void onCancelled() {
    }

	protected void onPostExecute(Object result){
		Boolean bool = (Boolean) result;
        // Skips the adapter refresh when the task was cancelled or nothing changed.
        if (isCancelled() || !bool.booleanValue()){
            return;
        }
        
        BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        if (adapter != null){
        	adapter.notifyDataSetChanged();
        }
	}
}
