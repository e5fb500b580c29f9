package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// A background task synchronizing the cache states of the playlist items
// without locking the UI
final class Audio95416CacheTask extends AsyncTask<Object, Void, Object> {

	// The activity whose playlist is synchronized
	Audio95416 audio;

	// Returns whether any cache item has been changed
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		// Without a playlist or a cache service nothing is checked and false is returned.
		if (audio.playlist != null && audio.audioCacheService != null) {
			// First verify the preferences
			boolean keep_cached = CacheSettings.isCacheEnabled();
			boolean cache_queue = CacheSettings.isAutoDownloadEnabled();
			if (audio.audioService != null) {
				boolean matches_playlist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				// The current item counts only when the activity's playlist matches the service's
				// one; otherwise AudioItem.none() is used.
				AudioItem current = matches_playlist ? audio.audioService.getCurrentItem() : AudioItem.empty();
				int siz = audio.playlist.size();
				// Cancellation is checked once per item, so the entries before the stop may
				// already have been changed.
				for (int i = 0; i < siz; ++i) {
					// Exit immediately if this has been canceled
					if (isCancelled())
						break;
					AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						String url = item.getUri();
						boolean is_current = item.isSameAs(current);
						// Check the corresponding cache item only if it exists in the cache
						if (audio.audioCacheService.hasItem(url)) {
							CacheItem citem = audio.audioCacheService.getCacheItem(url);
							boolean in_cache = citem.isCached();
							// The cached flag is cleared unless keep-cached is on and the URL is
							// protected; both must hold to keep it.
							if (in_cache && (!keep_cached || !audio.isCached(url))) {
								audio.audioCacheService.setCached(url, false);
								changed = true;
							}
							CacheState state = citem.getState();
							if (cache_queue && state == CacheState.QUEUED) {
								// The cache queue has been enabled. Verify the cached status of this item
								if (item.isCacheable() && !item.getSource().isLiveStream())
									audio.audioCacheService.startDownload(item.getUri(), false, false);
							}
							else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								// Only the current item of the current playlist keeps playing or streaming
								if (!matches_playlist || !is_current) {
				    				// Any item other than the current one of the matching playlist
				    				// that is still playing or streaming is reset to STOPPED.
				    				audio.audioCacheService.setStatus(url, CacheState.STOPPED);
									changed = true;
								}
							}
						}
	        			// This runs whether or not hasItem found the URL.
	        			if (matches_playlist && is_current) {
	        				// Mirror the state of the player
	        				if (audio.audioService.isPlaying()) {
	        					if (audio.audioService.isStreaming()) {
	        						audio.audioCacheService.setStatus(url, CacheState.STREAMING);
	        						changed = true;
	        					}
	        					else {
	        						audio.audioCacheService.setStatus(url, CacheState.PLAYING);
	        						changed = true;
	        					}
	        				}
	        				else if (audio.audioService.isPaused()) {
	        					// A current item that is neither playing nor paused keeps its
	        					// state and does not count as a change.
	        					audio.audioCacheService.setStatus(url, CacheState.PAUSED);
	        					changed = true;
	        				}
	        			}
					}
				}
			}
			else {
				// Without the player service only the cached flags are checked; play states are
				// left as they are.
				int siz = audio.playlist.size();
				for (int i = 0; i < siz; ++i) {
					// Exit immediately if this has been canceled
					if (isCancelled())
						break;
					AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						String url = item.getUri();
						// Check the corresponding cache item only if it exists in the cache
						if (audio.audioCacheService.hasItem(url)) {
							CacheItem citem = audio.audioCacheService.getCacheItem(url);
							boolean in_cache = citem.isCached();
							if (in_cache && (!keep_cached || !audio.isCached(url))) {
								audio.audioCacheService.setCached(url, false);
								changed = true;
							}
						}
					}
				}
			}
		}

		// Boxed because the task's result type is Object; onPostExecute casts it back.
		return new Boolean(changed);
	}

	// Refreshes the list when the cache has been changed
	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean)result;
		// A cancelled task never refreshes the list, even if it changed entries before stopping.
		if (!isCancelled() && changed) {
			// The cast throws if the list adapter is not a BaseAdapter.
			BaseAdapter adapt = (BaseAdapter) audio.getListAdapter();
			if (adapt != null)
				adapt.notifyDataSetChanged();
		}
	}

	@Override
	protected final void onCancelled() {

	}
}
