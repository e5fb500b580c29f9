/*
 * A background pass for Audio94053 that reconciles cache entries with its playlist and
 * playbackService. doInBackground runs off the UI thread and changes only the cache service's
 * entries. onPostExecute, on the UI thread, calls notifyDataSetChanged on the list adapter when
 * the pass reports a change.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that matches cache flags and states against the playlist and the playback
 * service. It returns true only if some cache entry changed.
 */
final class CancellableTask extends AsyncTask {
	/**
	 * Must be set before execute, because doInBackground dereferences it at once.
	 */
	Audio94053 activity;

	@Override
	protected final Object doInBackground(Object args[]) {
		boolean dirty = false;
		// If either the playlist or the cache service is missing, nothing is touched and the
		// result is false.
		if (this.activity.playlist != null && this.activity.cacheService != null) {
			// Both are read once per pass. With the constants in CacheSettings, rememberRepeats is
			// true and queueDownloads is false, so the download branch is never taken.
			boolean rememberRepeats = CacheSettings.isCacheEnabled();
			boolean queueDownloads = CacheSettings.isAutoDownloadEnabled();
			if (this.activity.playbackService != null) {
				// The service's current item is used only when it plays this same playlist.
				// Otherwise playPlaylistSame is false, and the playing-state branches below never
				// run.
				boolean playPlaylistSame = this.activity.playlist
						.isSamePlaylist(this.activity.playbackService.getPlaylist());
				AudioItem playingItem = null;
				if (playPlaylistSame) {
					playingItem = this.activity.playbackService.getCurrentItem();
				} else {
					playingItem = AudioItem.empty();
				}
				// The size is read once at the start; items are then fetched by index, and null
				// ones are skipped.
				int playlistCount = this.activity.playlist.size();
				boolean needsUpdate = false;
				// isCancelled is checked before each item. A cancel stops the loop between items,
				// and changes already made stay.
				for (int i = 0; i < playlistCount && !this.isCancelled(); i++) {
					AudioItem item = this.activity.playlist.getItem(i);
					if (item != null) {
						String urlString = item.getUri();
						boolean playIsItem = item.isSameAs(playingItem);
						// Entries missing from the cache service are skipped in this block, but
						// the current item is still updated below.
						if (this.activity.cacheService.hasItem(urlString)) {
							CacheItem cacheItem = this.activity.cacheService
									.getCacheItem(urlString);
							// A flagged entry is unflagged unless rememberRepeats is on and
							// isCached returns true for its URL.
							if (cacheItem.isCached()) {
								if (!rememberRepeats
										|| !this.activity.isCached(
												urlString)) {
									this.activity.cacheService.setCached(urlString, false);
									needsUpdate = true;
								}
							}
							CacheState cacheState = cacheItem.getState();
							// When queueDownloads is on, a queued, cacheable, non-local item goes
							// to startDownload. This branch never sets needsUpdate.
							if (queueDownloads && cacheState == CacheState.QUEUED) {
								if (item.isCacheable() && !item.getSource().isLiveStream()) {
									this.activity.cacheService.startDownload(item.getUri(), false, false);
								}
							} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								// terminate is true only for the service's current item, which
								// keeps its state. Any other PLAYING or STREAMING entry becomes
								// STOPPED.
								boolean terminate = false;
								if (playPlaylistSame) {
									if (playIsItem) {
										terminate = true;
									}
								}
								if (!terminate) {
									this.activity.cacheService.setStatus(urlString, CacheState.STOPPED);
									needsUpdate = true;
								}
							}
						}
						// The current item takes STREAMING, PLAYING or PAUSED from the live
						// service. If the service is neither playing nor paused, its state is left
						// unchanged.
						if (playPlaylistSame) {
							if (playIsItem) {
								if (this.activity.playbackService.isPlaying()) {
									// isStreaming decides between STREAMING and PLAYING for the
									// current item.
									if (this.activity.playbackService.isStreaming()) {
										this.activity.cacheService.setStatus(urlString,
												CacheState.STREAMING);
									} else {
										this.activity.cacheService.setStatus(urlString,
												CacheState.PLAYING);
									}
									needsUpdate = true;
								} else if (this.activity.playbackService.isPaused()) {
									this.activity.cacheService.setStatus(urlString, CacheState.PAUSED);
									needsUpdate = true;
								}
							}
						}
					}
				}
				dirty = needsUpdate;
			} else {
				// With no playback service only the flag check runs, and no state changes.
				int playlistCount = this.activity.playlist.size();
				boolean needsUpdate = false;
				// The same between-item cancel check applies in this pass.
				for (int i = 0; i < playlistCount && !this.isCancelled(); i++) {
					AudioItem item = this.activity.playlist.getItem(i);
					if (item != null) {
						String urlString = item.getUri();
						if (this.activity.cacheService.hasItem(urlString)) {
							if (this.activity.cacheService.getCacheItem(urlString).isCached()) {
								if (!rememberRepeats
										|| !this.activity.isCached(
												urlString)) {
									this.activity.cacheService.setCached(urlString, false);
									needsUpdate = true;
								}
							}
						}
					}
				}
				dirty = needsUpdate;
			}
		}
		// A cancelled task gets onCancelled rather than onPostExecute, so in that case this result
		// is dropped.
		return new Boolean(dirty);
	}

	@Override
	protected final void onCancelled() {}

	@Override
	protected final void onPostExecute(Object res) {
		// doInBackground returns a Boolean on every path, so this cast and the unboxing below
		// cannot fail.
		Boolean result = (Boolean) res;
		// A cancelled task or an unchanged cache skips the refresh. The list adapter must be a
		// BaseAdapter, or the cast throws.
		if (!this.isCancelled()) {
			if (result.booleanValue()) {
				BaseAdapter ba = (BaseAdapter) this.activity
						.getListAdapter();
				if (ba != null) {
					ba.notifyDataSetChanged();
				}
			}
		}
	}
}
