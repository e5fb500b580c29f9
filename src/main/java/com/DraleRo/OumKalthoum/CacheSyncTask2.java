package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the screen's playlist that brings each entry's cache status in line with
 * the settings and the bound player. The Boolean result tells onPostExecute whether the list must
 * redraw.
 */
final class CacheSyncTask2 extends AsyncTask {
	
	@Override
	protected final Object doInBackground(Object... args) {
		// Only update the cache statuses here; the list is refreshed in onPostExecute.
		Boolean needs_adv = new Boolean(false);
		
		// Without both a playlist and a cache service there is nothing to compare, so the result
		// stays false and no redraw happens.
		if (screen.playlist == null || screen.cacheService == null) {
			
			if (screen.playlist != null) {
				
				final AudioCacheService cache = screen.cacheService;
			}
			
		} else {
			
			// Both settings are read once per run, so a change made while the loop runs only takes
			// effect on the next run.
			boolean autoclean = CacheSettings.isCacheEnabled();
			final boolean running = CacheSettings.isAutoDownloadEnabled();
			CacheState status;
			Playlist cp = screen.audioService != null ? screen.audioService.getPlaylist() : null;
			
			AudioItem current = null;
			
			if (screen.audioService != null) {
				
				// if this list is not the one in the service, compare against an empty item
				final boolean playlist_running = screen.playlist.isSamePlaylist(cp);
				
				if (playlist_running) {
					current = screen.audioService.getCurrentItem();
				}
				else {
					current = AudioItem.empty();
				}
				final int sz = screen.playlist.size();
				
				for (int i = 0; i < sz; ++i) {
					
					// Checked per item, so cancel(...) stops the pass between items; statuses
					// already changed stay changed.
					if (isCancelled()) break;
					
					final AudioItem item = screen.playlist.getItem(i);
					
					if ( item == null ) {
						continue;
					}
					
					final boolean is_current = item.isSameAs(current);
					final String pid = item.getUri();
					
					// Update the underlying cache item status first.
					if (screen.cacheService.hasItem(pid)) {
						
						final CacheItem ci = screen.cacheService.getCacheItem(pid);
						
						// unmark the cached entry unless auto cleaning is on and the check passes
						if (ci.isCached() && !(autoclean && screen.isCached(pid))) {
							screen.cacheService.setCached(pid, false);
							needs_adv = new Boolean(true);
						}
						
						status = ci.getState();
						
						// QUEUED entries start a download only while auto-download is on. PLAYING
						// or STREAMING entries that are not the player's current item are reset to
						// STOPPED.
						final boolean is_queued = status == CacheState.QUEUED;
						final boolean is_active = status == CacheState.PLAYING || status == CacheState.STREAMING;
						
						if (running && is_queued) {
							// start downloading queued items if needed
							if (item.isCacheable() && !item.getSource().isLiveStream()) {
								screen.cacheService.startDownload(item.getUri(), false, false);
							}
							
						}
						else if (is_active) {
							if (!playlist_running || !is_current) {
								screen.cacheService.setStatus(pid, CacheState.STOPPED);
								needs_adv = new Boolean(true);
							}
						}
					}
					
					// mirror the player state on the current item
					if (playlist_running && is_current) {
						// Reached only for the player's current item in the service's own list.
						// When the player is neither playing nor paused, the stored status is left
						// unchanged.
						if (screen.audioService.isPlaying()) {
							needs_adv = new Boolean(true);
							if (screen.audioService.isStreaming()) {
								screen.cacheService.setStatus(pid, CacheState.STREAMING);
							} else {
								screen.cacheService.setStatus(pid, CacheState.PLAYING);
							}
						}
						else {
							if (screen.audioService.isPaused()) {
								needs_adv = new Boolean(true);
								screen.cacheService.setStatus(pid, CacheState.PAUSED);
							}
						}
					}
				}
			}
			// cleaning without a bound audio service
			else {
				// With no audio service there is no current item, so only the cached flag is
				// checked and no status changes.
				final int sz = screen.playlist.size();
				
				for (int i = 0; i < sz; ++i) {
					
					if (isCancelled()) break;
					final AudioItem item = screen.playlist.getItem(i);
					
					if (item != null) {
						final String pid = item.getUri();
						if (screen.cacheService.hasItem(pid)) {
							final CacheItem ci = screen.cacheService.getCacheItem(pid);
							if (ci.isCached() && !(autoclean && screen.isCached(pid))) {
								screen.cacheService.setCached(pid, false);
								needs_adv = new Boolean(true);
							}
						}
					}
				}
			}
			
		}
		
		return needs_adv;
	}
	
	@Override
	protected final void onCancelled() {
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		
		Boolean adv = (Boolean) result;
		// A cancelled task never notifies the adapter, even if it already changed statuses.
		if (!isCancelled() && adv.booleanValue()) {
			// Tell adapter to redraw and pick up the new status flags
			BaseAdapter pa = (BaseAdapter)screen.getListAdapter();
			if (pa != null)
				pa.notifyDataSetChanged();
		}
	}
	
	/**
	 * Must be set before execute(), because doInBackground reads it without a null check.
	 */
	Audio95495 screen;
}
