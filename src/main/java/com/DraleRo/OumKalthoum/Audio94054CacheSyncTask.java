package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background reconciliation of the cached items' states with the playlist
 * and the audio service.
 */
final class Audio94054CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Must be set before execute(); doInBackground reads it without a null check.
	 */
	Audio94054 audio;

	@Override
	protected Boolean doInBackground(final Void... events) {
		// Without a playlist or cache service there is nothing to reconcile; false means no
		// adapter refresh.
		if (audio.playlist == null || audio.cacheService == null) {
			return new Boolean(false);
		}

		boolean settingsChanged = false;
		// Both settings are read once, so the whole pass uses the same values.
		final boolean cacheEnabled = CacheSettings.a();
		final boolean queueEnabled = CacheSettings.b();

		if (audio.audioService != null) {
			boolean serviceHasPlaylist = audio.playlist.b(audio.audioService.t());
			// When the service holds another playlist, current comes from AudioItem.a(); every
			// playing or streaming entry is then stopped anyway.
			AudioItem current = serviceHasPlaylist ? audio.audioService
					.z() : AudioItem.a();
			int listSize = audio.playlist.c();
			// The loop stops early when cancelled; onPostExecute then skips the refresh.
			for (int i = 0; i < listSize && !isCancelled(); i++) {
				AudioItem item = audio.playlist.b(i);
				if (item == null)
					continue;
				String url = item.b();
				boolean match = item.a(current);

				if (audio.cacheService.b(url)) {
					CacheItem ci = audio.cacheService.a(url);
					if (ci.c()) {
						// The flag is kept only when caching is on and isPlayingItem holds for
						// this url; otherwise it is cleared.
						boolean keepPlayingOrLoading = cacheEnabled
								&& Audio94054.isPlayingItem(audio, url);
						if (!keepPlayingOrLoading) {
							audio.cacheService.a(url, false);
							settingsChanged = true;
						}
					}
					CacheState state = ci.b();

					// While queueing is enabled, QUEUED entries skip the stale playing/streaming
					// check.
					if(queueEnabled && state == CacheState.QUEUED) {
						if(item.l() && !item.e().b()) {
							audio.cacheService.a(item.b(), false, false);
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
								audio.cacheService.a(url, CacheState.STOPPED);
								settingsChanged = true;
							}
						}
					}
				}
				
				// update the state of the service's current track
				if(serviceHasPlaylist && match) {
					// This runs even when the cache has no entry for url. Neither playing nor
					// paused leaves the state untouched.
					if(audio.audioService.B()) {
						// playing
						if (audio.audioService.F()) {
							audio.cacheService.a(url,
									CacheState.STREAMING);
							settingsChanged = true;
						} else {
							audio.cacheService.a(url,
									CacheState.PLAYING);
							settingsChanged = true;
						}						
					} else if (audio.audioService.C()) {
						// paused
						audio.cacheService.a(url, CacheState.PAUSED);
						settingsChanged = true;
					}
				}
			}
		
		} else {
			// audio service is not bound, check currently cached items
			int listSize = audio.playlist.c();
			// Without the service only the flag is reconciled; play states are not changed.
			for (int i = 0; i < listSize && !isCancelled(); i++) {
				AudioItem item = audio.playlist.b(i);
				if (item == null)
					continue;
				String url = item.b();
				if (audio.cacheService.b(url)) {
					if (audio.cacheService.a(url).c()) {
						boolean keepPlayingOrLoading = cacheEnabled
								&& Audio94054.isPlayingItem(audio, url);
						if (!keepPlayingOrLoading) {
							audio.cacheService.a(url, false);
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
		// A cancelled run never refreshes the adapter, even if it changed some states.
		if (!isCancelled() && settingsChanged) {
			BaseAdapter adapter = (BaseAdapter) audio
					.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
