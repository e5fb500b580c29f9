/*
 * Runs in the background and reconciles the cache service's records with the tracks of an
 * Audio95488 playlist. It un-caches entries that are not pinned, starts queued downloads when
 * auto-download is on, and resets stale PLAYING or STREAMING marks to STOPPED. When the service
 * plays this playlist, it sets the current track's state from the player. onPostExecute refreshes
 * the list adapter only when something changed.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class PlaylistCacheSyncTask extends AsyncTask<Object, Void, Boolean>
{
	/**
	 * This must be assigned before execute; doInBackground dereferences it without a check.
	 */
	Audio95488 player;
	
	@Override
	final protected void onCancelled()
	{
	}
	
	@Override
	protected final Boolean doInBackground(Object ... args)
	{
		boolean caching = false;
		// A missing playlist or cache service means no work is done and the result is false.
		if(this.player.playlist == null || this.player.audioCacheService == null)
		{
			if(this.player.playlist != null)
			{
				AudioCacheService service = this.player.audioCacheService;
			}
		}
		else
		{
			boolean cachingEnabled = CacheSettings.isCacheEnabled();
			boolean queuedCachingEnabled = CacheSettings.isAutoDownloadEnabled();
			if(this.player.audioService != null)
			{
				boolean isCurrent = this.player.playlist.isSamePlaylist(this.player.audioService.getPlaylist());
				// Tracks are compared against the service's current item only when the service is
				// playing this playlist; otherwise they are compared against AudioItem.empty().
				AudioItem track = isCurrent ? this.player.audioService.getCurrentItem() : AudioItem.empty();
				
				int trackCount = this.player.playlist.size();
				
				for(int j = 0; j < trackCount; j++)
				{
					// The cancellation check is made once per item, so a cancelled run stops early
					// but still reports the changes made up to that point.
					if(this.isCancelled())
					{
						break;
					}
					else
					{
						AudioItem albumInfo = this.player.playlist.getItem(j);
						if(albumInfo != null)
						{
							String trackId = albumInfo.getUri();
							boolean isWut = albumInfo.isSameAs(track);
							if(this.player.audioCacheService.hasItem(trackId))
							{
								CacheItem cacheItem = this.player.audioCacheService.getCacheItem(trackId);
								if(cacheItem.isCached())
								{
									// Pinning requires both the cache setting and
									// Audio95488.isCached. For example, with caching turned off,
									// each cached entry in the playlist is reset to not cached and
									// caching becomes true.
									boolean pinned = (cachingEnabled && Audio95488.isCached(this.player, trackId));
									if(!pinned)
									{
										this.player.audioCacheService.setCached(trackId, false);
										caching = true;
									}
								}
								CacheState status = cacheItem.getState();
								// Only cacheable, non-live items start a queued download. A
								// download start does not set caching, so it causes no list
								// refresh on its own.
								if(queuedCachingEnabled && status == CacheState.QUEUED)
								{
									if(albumInfo.isCacheable() && !albumInfo.getSource().isLiveStream())
									{
										this.player.audioCacheService.startDownload(albumInfo.getUri(), false, false);
									}
								}
								else if((status == CacheState.PLAYING) || (status == CacheState.STREAMING))
								{
									// A PLAYING or STREAMING mark is reset to STOPPED unless the
									// track is the service's current item in this playlist.
									if(!isCurrent || !isWut)
									{
										this.player.audioCacheService.setStatus(trackId, CacheState.STOPPED);
										caching = true;
									}
								}
							}
							// This is checked after the cache block and even for tracks the cache
							// lacks, so the current track ends with STREAMING, PLAYING or PAUSED.
							// Any other service state leaves it as it was.
							if(isCurrent && isWut)
							{
								if(this.player.audioService.isPlaying())
								{
									if(this.player.audioService.isStreaming())
									{
										this.player.audioCacheService.setStatus(trackId, CacheState.STREAMING);
										caching = true;
									}
									else
									{
										this.player.audioCacheService.setStatus(trackId, CacheState.PLAYING);
										caching = true;
									}
								}
								else if(this.player.audioService.isPaused())
								{
									this.player.audioCacheService.setStatus(trackId, CacheState.PAUSED);
									caching = true;
								}
							}
						}
					}
				}
			}
			else
			{
				// Without a playback service, only un-pinned cached entries are cleared; no states
				// or downloads change.
				int trackCount = this.player.playlist.size();
				for(int j = 0; j < trackCount; j++)
				{
					if(this.isCancelled())
					{
						break;
					}
					else
					{
						AudioItem item = this.player.playlist.getItem(j);
						if(item != null)
						{
							String trackID = item.getUri();
							if(this.player.audioCacheService.hasItem(trackID))
							{
								CacheItem cacheItem = this.player.audioCacheService.getCacheItem(trackID);
								if(cacheItem.isCached())
								{
									boolean pinned = (cachingEnabled && Audio95488.isCached(this.player, trackID));
									if(!pinned)
									{
										this.player.audioCacheService.setCached(trackID, false);
										caching = true;
									}
								}
							}
						}
					}
				}
			}
		}
		return new Boolean(caching);
	}
	
	@Override
	protected final void onPostExecute(Boolean modified)
	{
		// Cancellation is checked first, so a cancelled task never refreshes the list; the adapter
		// is cast to BaseAdapter for the notify call.
		if(!this.isCancelled())
		{
			if(modified)
			{
				@SuppressWarnings("deprecation")
				ListAdapter adapter = this.player.getListAdapter();
				if(adapter != null)
				{
					((BaseAdapter)adapter).notifyDataSetChanged();
				}
			}
		}
	}
}
