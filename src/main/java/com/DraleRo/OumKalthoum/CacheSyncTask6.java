/*
 * Reconciles AudioCacheService entries with the owner's playlist and with the bound AudioService
 * on a background thread, returning a Boolean change flag. Each playlist item can lose its cached
 * mark, have a queued download started, or have its PLAYING, STREAMING, PAUSED or STOPPED state
 * rewritten to match the service's current item. onPostExecute redraws the list adapter only when
 * that flag is true and the task was not cancelled. Without a bound AudioService only cached marks
 * are reconciled.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask6 extends AsyncTask {

	/**
	 * Must be assigned before execute(), since both callbacks read it without a null check.
	 */
	Audio94045 owner;

	@Override
	protected final Object doInBackground(final Object[] arg0) {
		boolean changed = false;

		// With no playlist or no cache service there is nothing to compare, so no change is
		// reported.
		if (owner.playlist == null || owner.audioCacheService == null) {
			return Boolean.valueOf(changed);
		}

		final boolean keepCached = com.DraleRo.OumKalthoum.CacheSettings.isCacheEnabled();
		final boolean clearStaleQueued = com.DraleRo.OumKalthoum.CacheSettings.isAutoDownloadEnabled();

		if (owner.audioService != null) {
			final boolean boundPlaylistMatches = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
			final AudioItem service = boundPlaylistMatches ? owner.audioService.getCurrentItem()
					: AudioItem.empty();
			final int size = owner.playlist.size();

			for (int index = 0; index < size && !isCancelled(); index++) {
				final AudioItem i = owner.playlist.getItem(index);
				if (i == null) {
					continue;
				}

				final String url = i.getUri();
				final boolean boundItem = i.isSameAs(service);

				if (owner.audioCacheService.hasItem(url)) {
					final CacheItem cacheItem = owner.audioCacheService.getCacheItem(url);
					// An entry keeps its cached mark only when caching is enabled and
					// owner.isCached(url) is true; with caching off, every cached entry is
					// un-marked.
					if (cacheItem.isCached() && !(keepCached && owner.isCached(url))) {
						owner.audioCacheService.setCached(url, false);
						changed = true;
					}

					final com.DraleRo.OumKalthoum.CacheState status = cacheItem.getState();
					if (clearStaleQueued && status == com.DraleRo.OumKalthoum.CacheState.QUEUED) {
						if (i.isCacheable() && !i.getSource().isLiveStream()) {
							owner.audioCacheService.startDownload(i.getUri(), false, false);
						}
					} else if (status == com.DraleRo.OumKalthoum.CacheState.PLAYING
								|| status == com.DraleRo.OumKalthoum.CacheState.STREAMING) {
						// A PLAYING or STREAMING entry that is not the service's current item in a
						// matching playlist is set to STOPPED.
						if (!boundPlaylistMatches || !boundItem) {
							owner.audioCacheService.setStatus(url, com.DraleRo.OumKalthoum.CacheState.STOPPED);
							changed = true;
						}
					}
				}

				// The current item's state is rewritten on every pass while the service is playing
				// or paused, so changed becomes true and the list is redrawn each time.
				if (boundPlaylistMatches && boundItem) {
					if (owner.audioService.isPlaying()) {
						if (owner.audioService.isStreaming()) {
							owner.audioCacheService.setStatus(url, com.DraleRo.OumKalthoum.CacheState.STREAMING);
							changed = true;
						} else {
							owner.audioCacheService.setStatus(url, com.DraleRo.OumKalthoum.CacheState.PLAYING);
							changed = true;
						}
					} else if (owner.audioService.isPaused()) {
						owner.audioCacheService.setStatus(url,
							com.DraleRo.OumKalthoum.CacheState.PAUSED);
						changed = true;
					}
				}
			}

			return Boolean.valueOf(changed);
		}

		final int size = owner.playlist.size();
		for (int index = 0; index < size && !isCancelled(); index++) {
			final AudioItem i = owner.playlist.getItem(index);
			if (i == null) {
				continue;
			}

			final String url = i.getUri();
			if (!owner.audioCacheService.hasItem(url)
						|| !owner.audioCacheService.getCacheItem(url).isCached()
						|| (keepCached && owner.isCached(url))) {
				continue;
			}

			owner.audioCacheService.setCached(url, false);
			changed = true;
		}

		return Boolean.valueOf(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(final Object o) {
		final Boolean changed = (Boolean) o;
		if (isCancelled()) {
			return;
		}
		if (!changed.booleanValue()) {
			return;
		}

		final BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
