/*
 * Walks the activity's playlist off the UI thread and brings each item's cache entry in line with
 * the cache settings and, when the audio service is bound, with what that service is playing.
 * doInBackground returns whether any entry was changed. onPostExecute then refreshes the list
 * adapter on the UI thread unless the task was cancelled. The audio field must be assigned before
 * execute(), because every step reads playlist, cacheService and audioService through it.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background reconciliation of the cached items' states with the playlist
 * and the audio service.
 */
final class Audio94054CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

	Audio94054 audio;

	@Override
	protected Boolean doInBackground(final Void... events) {
		// With no playlist or no cache service there is nothing to reconcile, so the result is
		// false and the adapter is not refreshed.
		if (audio.playlist == null || audio.cacheService == null) {
			return new Boolean(false);
		}

		boolean settingsChanged = false;
		final boolean cacheEnabled = CacheSettings.isCacheEnabled();
		final boolean queueEnabled = CacheSettings.isAutoDownloadEnabled();

		if (audio.audioService != null) {
			boolean serviceHasPlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
			// The current item is taken from the service only when it hosts this same playlist;
			// otherwise AudioItem.empty() is what each item is compared against.
			AudioItem current = serviceHasPlaylist ? audio.audioService
					.getCurrentItem() : AudioItem.empty();
			int listSize = audio.playlist.size();
			// Cancellation is checked between items, so a cancelled run stops early and keeps the
			// updates it has already made.
			for (int i = 0; i < listSize && !isCancelled(); i++) {
				AudioItem item = audio.playlist.getItem(i);
				if (item == null)
					continue;
				String url = item.getUri();
				boolean match = item.isSameAs(current);

				if (audio.cacheService.hasItem(url)) {
					CacheItem ci = audio.cacheService.getCacheItem(url);
					if (ci.isCached()) {
						// A cached flag is kept only while caching is enabled and the activity
						// still reports the file as cached; otherwise it is cleared.
						boolean keepPlayingOrLoading = cacheEnabled
								&& audio.isCached(url);
						if (!keepPlayingOrLoading) {
							audio.cacheService.setCached(url, false);
							settingsChanged = true;
						}
					}
					CacheState state = ci.getState();

					// With auto-download on, a QUEUED entry starts downloading unless the item is
					// not cacheable or is a live stream, and it skips the stopped check in the
					// else branch.
					if(queueEnabled && state == CacheState.QUEUED) {
						if(item.isCacheable() && !item.getSource().isLiveStream()) {
							audio.cacheService.startDownload(item.getUri(), false, false);
						}
					} else {						
						if (state == CacheState.PLAYING
								|| state == CacheState.STREAMING) {
							/*
							 * This track is flagged as playing or streaming,
							 * but the service has another playlist or
							 * another current track
							 */
							if (!serviceHasPlaylist || !match) {
								audio.cacheService.setStatus(url, CacheState.STOPPED);
								settingsChanged = true;
							}
						}
					}
				}
				
				// update the state of the service's current track
				if(serviceHasPlaylist && match) {
					// The status of the service's current item is rewritten and flagged as changed
					// on every run while it is playing or paused, so the adapter is refreshed each
					// time; in any other player state it is left as it was.
					if(audio.audioService.isPlaying()) {
						// playing
						if (audio.audioService.isStreaming()) {
							audio.cacheService.setStatus(url,
									CacheState.STREAMING);
							settingsChanged = true;
						} else {
							audio.cacheService.setStatus(url,
									CacheState.PLAYING);
							settingsChanged = true;
						}						
					} else if (audio.audioService.isPaused()) {
						// paused
						audio.cacheService.setStatus(url, CacheState.PAUSED);
						settingsChanged = true;
					}
				}
			}
		
		} else {
			// audio service is not bound, check currently cached items
			int listSize = audio.playlist.size();
			// Without a service, only the cached flag is reconciled; playing, queued and streaming
			// states are left untouched.
			for (int i = 0; i < listSize && !isCancelled(); i++) {
				AudioItem item = audio.playlist.getItem(i);
				if (item == null)
					continue;
				String url = item.getUri();
				if (audio.cacheService.hasItem(url)) {
					if (audio.cacheService.getCacheItem(url).isCached()) {
						boolean keepPlayingOrLoading = cacheEnabled
								&& audio.isCached(url);
						if (!keepPlayingOrLoading) {
							audio.cacheService.setCached(url, false);
							settingsChanged = true;
						}
					}
				}
			}
		}

		return new Boolean(settingsChanged);
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(Boolean settingsChanged) {
		// The adapter is cast to BaseAdapter, so a list adapter of another type would throw
		// ClassCastException here.
		if (!isCancelled() && settingsChanged) {
			BaseAdapter adapter = (BaseAdapter) audio
					.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
