/*
 * Runs in the background and brings the cache service's records for each track of an Audio95487
 * playlist in line with the current settings and the player. For each track the cache knows, it
 * un-caches entries that are not pinned. When auto-download is on, it starts queued downloads. It
 * resets PLAYING or STREAMING marks on tracks that are not current to STOPPED. When the bound
 * service is playing this playlist, the current track's state is then set from the service. The
 * result tells onPostExecute whether to refresh the list adapter.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheSyncTask extends AsyncTask<Object, Void, Boolean>
{
	/**
	 * The caller must set this before execute, because doInBackground dereferences it with no null
	 * check.
	 */
	Audio95487 player;
	
	@Override
	final protected void onCancelled()
	{
	}
	
	@Override
	protected final Boolean doInBackground(Object ... args)
	{
		boolean changed = false;
		// Without a playlist or cache service, nothing is touched and the task returns false.
		if(this.player.playlist == null || this.player.audioCacheService == null)
		{
			if(this.player.playlist != null)
			{
				AudioCacheService service = this.player.audioCacheService;
			}
		}
		else
		{
			boolean cachingEnabled		= CacheSettings.isCacheEnabled();
			boolean queuedCachingEnabled	= CacheSettings.isAutoDownloadEnabled();
			if(this.player.audioService != null)
			{
				// The current track is only meaningful when the service is playing this same
				// playlist; otherwise the comparison item is AudioItem.empty().
				boolean isActivePlaylist	= this.player.playlist.isSamePlaylist(this.player.audioService.getPlaylist());
				AudioItem currentTrack		= isActivePlaylist ? this.player.audioService.getCurrentItem() : AudioItem.empty();
				int length			= this.player.playlist.size();
				for(int j = 0; j < length; j++)
				{
					// Cancellation is checked before each item. A cancelled task stops partway
					// through and still returns any changes it already made.
					if(this.isCancelled())
					{
						break;
					}
					else
					{
						AudioItem item = this.player.playlist.getItem(j);
						if(item != null)
						{
							String trackId = item.getUri();
							boolean isCurrentTrack = item.isSameAs(currentTrack);
							if(this.player.audioCacheService.hasItem(trackId))
							{
								CacheItem cachedItem = this.player.audioCacheService.getCacheItem(trackId);
								if(cachedItem.isCached())
								{
									// An entry stays cached only when caching is enabled and the
									// player reports the track as cached. For example, with
									// caching disabled, every cached entry in the playlist is set
									// to not cached.
									boolean pinned = (cachingEnabled && this.player.isCached(trackId));
									if(!pinned)
									{
										this.player.audioCacheService.setCached(trackId, false);
										changed = true;
									}
								}
								CacheState state = cachedItem.getState();
								// Queued downloads start only for cacheable items that are not
								// live streams. startDownload does not set changed, so starting a
								// download alone never refreshes the list.
								if(queuedCachingEnabled && state == CacheState.QUEUED)
								{
									if(item.isCacheable() && !item.getSource().isLiveStream())
									{
										this.player.audioCacheService.startDownload(item.getUri(), false, false);
									}
								}
								else if(state == CacheState.PLAYING || state == CacheState.STREAMING)
								{
									// A PLAYING or STREAMING mark on any track other than the
									// service's current one in this playlist is stale and becomes
									// STOPPED.
									if(!isActivePlaylist || !isCurrentTrack)
									{
										this.player.audioCacheService.setStatus(trackId, CacheState.STOPPED);
										changed = true;
									}
								}
							}
							// This check runs even when the cache does not hold the track, and
							// after the reset above, so the current track ends up with the live
							// state. A service that is neither playing nor paused leaves the state
							// unchanged.
							if(isActivePlaylist && isCurrentTrack)
							{
								if(this.player.audioService.isPlaying())
								{
									if(this.player.audioService.isStreaming())
									{
										this.player.audioCacheService.setStatus(trackId, CacheState.STREAMING);
										changed = true;
									}
									else
									{
										this.player.audioCacheService.setStatus(trackId, CacheState.PLAYING);
										changed = true;
									}
								}
								else if(this.player.audioService.isPaused())
								{
									this.player.audioCacheService.setStatus(trackId, CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				}
			}
			else
			{
				// With no playback service bound, only the pinning rule is applied; no states
				// change and no downloads start.
				int numItems = this.player.playlist.size();
				for(int j = 0; j < numItems; j++)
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
							String id = item.getUri();
							if(this.player.audioCacheService.hasItem(id))
							{
								CacheItem cachedItem = this.player.audioCacheService.getCacheItem(id);
								if(cachedItem.isCached())
								{
									boolean pinned = (cachingEnabled && this.player.isCached(id));
									if(!pinned)
									{
										this.player.audioCacheService.setCached(id, false);
										changed = true;
									}
								}
							}
						}
					}
				}
			}
		}
		return new Boolean(changed);
	}
	
	@Override
	protected final void onPostExecute(Boolean modified)
	{
		// The list is refreshed only when something changed and the task was not cancelled; the
		// adapter must be a BaseAdapter for the cast to succeed.
		if(modified && !this.isCancelled())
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
