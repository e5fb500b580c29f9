package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask used, by the {@link Audio95472} activity, to refresh the caching state
 * of all of the items in its playlist and of the currently playing item.
 */
final class CacheRefreshTask18 extends AsyncTask<Object, Object, Object> {

	/**
	 * Must be set before execute(); doInBackground reads it without a null check.
	 */
	Audio95472 activity;
	
	protected final Object doInBackground(Object... params) {
		boolean cacheChanged = false;
		
		// Without a playlist or a cache service there is nothing to refresh, and false leaves the
		// list undrawn.
		if((activity.playlist == null) || (activity.cacheService == null)) {
			return new Boolean(false);
		}
		
		final boolean keepPlayed = CacheSettings.isCacheEnabled();
		final boolean cacheWifiOnly = CacheSettings.isAutoDownloadEnabled();

		if(activity.audioService != null) {
			final AudioService audioService = activity.audioService;
			
			final Playlist audioServicePlaylist = audioService.getPlaylist();
			final boolean isAudioServicePlaylist = activity.playlist.isSamePlaylist(audioServicePlaylist);
			// When the activity shows a different playlist than the service, the empty item
			// matches no entry, so nothing is treated as playing.
			final AudioItem playingItem = isAudioServicePlaylist ? audioService.getCurrentItem() : AudioItem.empty();

			final int itemCount = activity.playlist.size();
			
			// Cancellation is checked once per item; changes made before the cancel stay in the
			// cache service.
			for(int position = 0; (position < itemCount) && (!isCancelled()); position++) {
				final AudioItem currentItem = activity.playlist.getItem(position);

				if(currentItem != null) {
					final String itemUrl = currentItem.getUri();

					final boolean isPlayingItem = currentItem.isSameAs(playingItem);
					final boolean currentlyPlaying = isAudioServicePlaylist && isPlayingItem;

					if(activity.cacheService.hasItem(itemUrl)) {
						//Get our cache entry for the current url/item position in the playlist
						final CacheItem cacheItem = activity.cacheService.getCacheItem(itemUrl);

						// A cached copy is dropped unless keep-played is on and the activity keeps
						// this url.
						if((cacheItem.isCached()) && (!keepPlayed || !activity.isCached(itemUrl))) {
							//Remove the cached item
							activity.cacheService.setCached(itemUrl, false);
							cacheChanged = true;
						}

						//Get the current cache status
						final CacheState cacheStatus = cacheItem.getState();

						// With Wi-Fi-only caching, a queued item that is streamable and not yet
						// downloaded is taken off the queue.
						if(cacheWifiOnly && (cacheStatus == CacheState.QUEUED)) {
							if(currentItem.isCacheable() && (!currentItem.getSource().isLiveStream())) {
								activity.cacheService.startDownload(currentItem.getUri(), false, false);
							}
						}
						//Only keep the cache record as playing if this item of the service's playlist is playing
						else if((cacheStatus == CacheState.PLAYING) || (cacheStatus == CacheState.STREAMING)) {
							// A PLAYING or STREAMING record left on any item the service is not
							// currently playing is reset to STOPPED.
							if(!currentlyPlaying) {
								activity.cacheService.setStatus(itemUrl, CacheState.STOPPED);
								cacheChanged = true;
							}
						}
					}
					
					if(currentlyPlaying) {
						if(audioService.isPlaying()) {
							if(audioService.isStreaming()) {
								activity.cacheService.setStatus(itemUrl, CacheState.STREAMING);
								cacheChanged = true;
							}
							//Record the current item as playing	
							else {
								activity.cacheService.setStatus(itemUrl, CacheState.PLAYING);
								cacheChanged = true;	
							}
						}
						else if(audioService.isPaused()) {
							//Record the current item as paused
							activity.cacheService.setStatus(itemUrl, CacheState.PAUSED);
							cacheChanged = true;		
						}
					}	
				}
			}
		}
		else {
			// Without an audio service only the cached-copy pruning runs; play states are left
			// untouched.
			final int itemCount = activity.playlist.size();

			for(int position = 0; (position < itemCount) && (!isCancelled()); position++) {
				final AudioItem currentItem = activity.playlist.getItem(position);

				if(currentItem != null) {
					final String itemUrl = currentItem.getUri();

					if(activity.cacheService.hasItem(itemUrl)) {
						final CacheItem cacheItem = activity.cacheService.getCacheItem(itemUrl);

						if((cacheItem.isCached()) && (!keepPlayed || !activity.isCached(itemUrl))) {
							//Remove the cached item
							activity.cacheService.setCached(itemUrl, false);
							cacheChanged = true;
						}
					}
				}
			}
		}
		
		return new Boolean(cacheChanged);
	}

	/**
	 * The list is redrawn only when something changed and the task was not cancelled.
	 */
	protected final void onPostExecute(Object updateList) {
		final boolean updateShowList = (Boolean)updateList;
		
		if(!isCancelled() && updateShowList) {
			final BaseAdapter playlistAdapter = (BaseAdapter)activity.getListAdapter();

			if(playlistAdapter != null) {
				playlistAdapter.notifyDataSetChanged();
			}
		}	
	}
	
	protected final void onCancelled() {
	}
}
