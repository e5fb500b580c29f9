/*
 * Reconciles each playlist item's cache entry with the cache and audio services on a background
 * thread, and reports whether anything changed so the list refreshes only when needed.
 * doInBackground walks activity.playlist: it clears cached flags, starts queued downloads, stops
 * stale PLAYING or STREAMING states and mirrors the current item's playback state. onPostExecute
 * then notifies the adapter when the result is true. activity must be set before execute, because
 * doInBackground dereferences it without a check.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Updates the CacheStates list by synching with the CacheService's information.  
 * This parses out the list of all items, then updates their values accordingly.
 * 
 */
final class CacheStateTask extends AsyncTask {

	/**
	 * Assigned by the caller before execution and read from the background thread.
	 */
	Audio94044 activity;

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	@Override
	protected final Object doInBackground(final Object... params) {
		// Set to true by any setCached or setStatus call, which tells onPostExecute to refresh the
		// list.
		boolean result = false;

		// Update cache flags for ALL items in playlist
		if (activity.playlist != null && activity.cacheService != null) {
			
			// Both settings are read once, so every item in one pass is judged by the same values.
			final boolean isAutoClean = CacheSettings.isCacheEnabled();
			final boolean prefetch = CacheSettings.isAutoDownloadEnabled();
			CacheState curState;

			if (activity.audioService != null) {
				
				// The service's current item is used only when the service plays this same
				// playlist; otherwise AudioItem.empty() is compared instead.
				boolean plSame = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());

				AudioItem current = plSame ? activity.audioService.getCurrentItem() : AudioItem.empty();
				CacheItem cacheItem;
				AudioItem item;
				int numItems = activity.playlist.size();
				String itemId;
				boolean currentItem;

				for (int i = 0; i < numItems; i++) {
					// Checking on each item lets cancellation end a long pass early; the result
					// gathered so far is still returned.
					if (isCancelled())
						break;

					item = activity.playlist.getItem(i);
					if (item != null) {
						itemId = item.getUri();
						currentItem = item.isSameAs(current);

						if (activity.cacheService.hasItem(itemId)) {
							cacheItem = activity.cacheService.getCacheItem(itemId);
							// The cached flag is cleared unless auto-clean is on and
							// isCached returns true for this id.
							if (cacheItem.isCached() && !(isAutoClean && activity.isCached(itemId))) {
								activity.cacheService.setCached(itemId, false);
								result = true;
							}
							
							curState = cacheItem.getState();


							// With auto-download on, a QUEUED entry starts downloading unless the
							// item is not cacheable or its source is a live stream.
							if (prefetch && curState == CacheState.QUEUED) {

								if (item.isCacheable() && !item.getSource().isLiveStream())
									activity.cacheService.startDownload(item.getUri(), false, false);
								} 

							else {
								// Example: item B is STREAMING while the service now plays item C
								// of the same playlist; currentItem is false for B, so B is set to
								// STOPPED.
								boolean canStopState = (curState == CacheState.PLAYING || curState == CacheState.STREAMING);
								if (canStopState && (!plSame || !currentItem)) {
									activity.cacheService.setStatus(itemId, CacheState.STOPPED);
									result = true;
								}
							}
								
							}

						// The current item's state follows the service: STREAMING or PLAYING while
						// it plays, PAUSED when paused, and unchanged otherwise. This step runs
						// even when the cache has no entry for the item.
						if (plSame && currentItem) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(itemId, CacheState.STREAMING);
									result = true;
								} else {
									activity.cacheService.setStatus(itemId, CacheState.PLAYING);
									result = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(itemId, CacheState.PAUSED);
								result = true;
							}
						}
					}
				}
			} else {
				// Audio not yet connected so we can't risk switching the selected playlist
				CacheItem cacheItem;
				AudioItem item;
				// Only the cached-flag correction runs here; playback states are left untouched.
				int numItems = activity.playlist.size();
				String itemId;
				for (int i = 0; i < numItems; i++) {
					if (isCancelled())
						break;

					item = activity.playlist.getItem(i);
					if (item != null) {
						itemId = item.getUri();
						if (activity.cacheService.hasItem(itemId)) {
							cacheItem = activity.cacheService.getCacheItem(itemId);
							if (cacheItem.isCached() && !(isAutoClean && activity.isCached(itemId))) {
								activity.cacheService.setCached(itemId, false);
								result = true;
							}
						}
					}
				}
			}
			
		} else if (activity.playlist != null) {
			AudioCacheService service = activity.cacheService;
		}
		
		// The value is boxed because the untyped AsyncTask hands an Object to onPostExecute.
		return new Boolean(result);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected final void onCancelled() {
		return;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(final Object result) {
		// The cast holds because doInBackground always returns a Boolean.
		boolean changes = ((Boolean) result).booleanValue();
		if (!isCancelled()) {
			if (changes) {
				// getListAdapter must return a BaseAdapter or null here.
				BaseAdapter ad = (BaseAdapter) this.activity.getListAdapter();
				if (ad != null) {
					ad.notifyDataSetChanged();
				}
			}
		}
	}

}
