/*
 * Runs in the background to bring each playlist entry's cache record in line with the settings and
 * the audio service, then redraws the list if anything changed. doInBackground walks the
 * activity's playlist, clears cached flags the settings no longer allow, starts queued downloads,
 * turns stale PLAYING or STREAMING records into STOPPED and stamps the current item's live state.
 * It returns a Boolean dirty flag, which onPostExecute reads on the UI thread. Without a bound
 * audio service only the cached-flag pass runs.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class MetadataTask extends AsyncTask {
	/**
	 * Must be set before the task is executed, since doInBackground reads it without a null check.
	 */
	Audio94051 activity;

	@Override
	protected final Object doInBackground(Object args[]) {
		boolean dirty = false;

		// With no playlist or no cache service there is nothing to sync, and the task reports not
		// dirty.
		if (this.activity.playlist != null && this.activity.cacheService != null) {
			boolean autoUncache = CacheSettings.isCacheEnabled();
			boolean queueAudio = CacheSettings.isAutoDownloadEnabled();
			if (this.activity.audioService != null) {
				boolean itemInPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService
						.getPlaylist());
				// When the service is playing a different playlist, an empty item is used instead;
				// itemIsPlaying is only read inside itemInPlaylist checks.
				AudioItem playing = itemInPlaylist ? this.activity.audioService
						.getCurrentItem() : AudioItem.empty();
				int numItems = this.activity.playlist.size();
				boolean itemDirty = false;
				// Checking isCancelled on each step lets a cancel end the walk between items.
				for (int i = 0; i < numItems && !this.isCancelled(); i++) {
					AudioItem audioItem = this.activity.playlist.getItem(i);
					if (audioItem != null) {
						String key = audioItem.getUri();
						boolean itemIsPlaying = audioItem.isSameAs(playing);
						if (this.activity.cacheService.hasItem(key)) {
							CacheItem item = this.activity.cacheService.getCacheItem(key);
							if (item.isCached()) {
								// The cached flag is cleared when the cache setting is off or the
								// activity no longer reports the key as cached.
								if (!autoUncache
										|| !this.activity.isCached(
												key)) {
									this.activity.cacheService.setCached(key, false);
									itemDirty = true;
								}
							}
							CacheState state = item.getState();
							// A queued entry is downloaded only when auto-download is on and the
							// item is cacheable and not a live stream.
							if (queueAudio && state == CacheState.QUEUED) {
								if (audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
									this.activity.cacheService.startDownload(audioItem
											.getUri(), false, false);
								}
							} else if (state == CacheState.PLAYING
									|| state == CacheState.STREAMING) {
								// A PLAYING or STREAMING record is kept only for the service's
								// current item in this playlist; for example, a STREAMING record
								// for any other track becomes STOPPED and marks the pass dirty.
								boolean isPlaying = false;
								if (itemInPlaylist) {
									if (itemIsPlaying) {
										isPlaying = true;
									}
								}
								if (!isPlaying) {
									this.activity.cacheService.setStatus(key, CacheState.STOPPED);
									itemDirty = true;
								}
							}
						}
						// The current item's record is then set from the service: STREAMING or
						// PLAYING while playing, PAUSED while paused, and left alone otherwise.
						// This runs even for keys without a cache record.
						if (itemInPlaylist) {
							if (itemIsPlaying) {
								if (this.activity.audioService.isPlaying()) {
									if (this.activity.audioService.isStreaming()) {
										this.activity.cacheService.setStatus(key,
												CacheState.STREAMING);
									} else {
										this.activity.cacheService.setStatus(key,
												CacheState.PLAYING);
									}
									itemDirty = true;
								} else if (this.activity.audioService
										.isPaused()) {
									this.activity.cacheService.setStatus(key, CacheState.PAUSED);
									itemDirty = true;
								}
							}
						}
					}
				}
				dirty = itemDirty;
			} else {
				// Without an audio service no item can be current, so only stale cached flags are
				// cleared.
				int numItems = this.activity.playlist.size();
				boolean itemDirty = false;
				for (int i = 0; i < numItems && !this.isCancelled(); i++) {
					AudioItem audioItem = this.activity.playlist.getItem(i);
					if (audioItem != null) {
						String key = audioItem.getUri();
						if (this.activity.cacheService.hasItem(key)) {
							if (this.activity.cacheService.getCacheItem(key).isCached()) {
								if (!autoUncache
										|| !this.activity.isCached(
												key)) {
									this.activity.cacheService.setCached(key, false);
									itemDirty = true;
								}
							}
						}
					}
				}
				dirty = itemDirty;
			}
		}

		// Return dirty flag
		return new Boolean(dirty);
	}

	@Override
	protected final void onCancelled() {}

	@Override
	protected final void onPostExecute(Object res) {
		Boolean result = (Boolean) res;
		// A cancelled task or a pass that changed nothing skips the redraw.
		if (!this.isCancelled() && result.booleanValue()) {
			ListAdapter listAdapter = this.activity.getListAdapter();
			BaseAdapter baseAdapter = (BaseAdapter) listAdapter;
			if (baseAdapter != null) {
				baseAdapter.notifyDataSetChanged();
			}
		}
	}
}
