/*
 * Runs in the background to bring each playlist track's cache record in line with the playback
 * service, and returns whether any record changed. With the service bound, it clears cached flags,
 * starts downloads of queued tracks when auto-download is on, marks the current track as
 * streaming, playing or paused, and stops tracks that are no longer current. Without the service,
 * only cached flags are cleared. onPostExecute then tells the list adapter to redraw when the
 * result is true and the task was not cancelled.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask {
	Audio95483 audio;
	
	protected final Object doInBackground(Object[] args) {
		boolean changes = false;
		
		// With no playlist or cache service there is nothing to compare, so false is returned and
		// the adapter is not refreshed.
		if (audio.playlist == null || audio.cacheService == null) {
			return new Boolean(changes);
		}
		
		boolean deleteNewTracks = CacheSettings.isCacheEnabled();
		boolean enableCaching = CacheSettings.isAutoDownloadEnabled();
		
		/* Handle service connected or disconnected */
		
		if (audio.audioService != null) {
			// Only a track in the service's own playlist can match the current item; otherwise
			// every track is compared against the empty item instead.
			boolean isPlaylistPlaying = audio.playlist.isSamePlaylist(
				audio.audioService.getPlaylist()
			);
			
			AudioItem currentItem = isPlaylistPlaying
				? audio.audioService.getCurrentItem() 
				: AudioItem.empty();
			
			/* Iterate through playlist items */
			
			int playlistSize = audio.playlist.size();
		
			// isCancelled is checked on every pass so a cancel ends the loop early; the change
			// flag gathered so far is still returned.
			for (int i = 0; i < playlistSize && !this.isCancelled(); i++) {
				AudioItem item = audio.playlist.getItem(i);
				
				if (item != null) {
					String itemHtml = item.getUri();
					boolean isItemPlaying = item.isSameAs(currentItem);
			
					/* Process items already in the cache */
				
					if (audio.cacheService.hasItem(itemHtml)) {
						CacheItem cacheItem = audio.cacheService.getCacheItem(
							itemHtml
						);
						
						if (cacheItem.isCached()) {
							// The cached flag is cleared unless the cache setting is on and the
							// track counts as new.
							if (!deleteNewTracks || !audio.isNewTrack(itemHtml)) {
								audio.cacheService.setCached(itemHtml, false);
								changes = true;
							}
						}
						
						CacheState status = cacheItem.getState();
					
						if (enableCaching && status == CacheState.QUEUED) {
							if (item.isCacheable()) {
								if (!item.getSource().isLiveStream()) {
									audio.cacheService.startDownload(
										item.getUri(), 
										false, 
										false
									);
								}
							}
						} else {
							if (
								status == CacheState.PLAYING ||
								status == CacheState.STREAMING
							) {
								// A track still marked PLAYING or STREAMING becomes STOPPED when
								// it is not the service's current item in this playlist.
								if (!isPlaylistPlaying || !isItemPlaying) {
									audio.cacheService.setStatus(
										itemHtml, 
										CacheState.STOPPED
									);
								
									changes = true;
								}
							}
						}
					}
				
					/* Handle currently playing item */
			 
					if (isPlaylistPlaying && isItemPlaying) {
						if (audio.audioService.isPlaying()) {
							if (audio.audioService.isStreaming()) {
								audio.cacheService.setStatus(
									itemHtml, 
									CacheState.STREAMING
								);
							
								changes = true;
							} else {
								audio.cacheService.setStatus(
									itemHtml, 
									CacheState.PLAYING
								);
							
								changes = true;
							}
						} else {
							if (audio.audioService.isPaused()) {
								audio.cacheService.setStatus(
									itemHtml, 
									CacheState.PAUSED
								);
								
								changes = true;
							}
						}
					}
				}
			}
		} else {
			/* Process items without a connected audioService */
			
			int playlistSize = audio.playlist.size();
			
			for (int i = 0; i < playlistSize && !this.isCancelled(); i++) {
				AudioItem item = audio.playlist.getItem(i);
				
				if (item != null) {
					String itemHtml = item.getUri();
			
					if (audio.cacheService.hasItem(itemHtml)) {
						CacheItem cacheItem = audio.cacheService.getCacheItem(
							itemHtml
						);
						
						if (cacheItem.isCached()) {
							if (!deleteNewTracks || !audio.isNewTrack(itemHtml)) {
								audio.cacheService.setCached(itemHtml, false);
								changes = true;
							}
						}
					}
				}
			}
		}
		
		return new Boolean(changes);
	}

	protected final void onCancelled() { }

	protected final void onPostExecute(Object result) {
		Boolean hasChanges = (Boolean)result;
		
		if (!this.isCancelled() && hasChanges.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
