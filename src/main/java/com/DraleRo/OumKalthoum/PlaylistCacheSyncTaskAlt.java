package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings the cache service's flags and states for the owner's playlist into
 * line with the cache settings and the player. It reports whether anything changed. owner must be
 * set before execute.
 */
@SuppressWarnings("WeakerAccess")
final class PlaylistCacheSyncTaskAlt extends AsyncTask
{
	Audio94043 owner;
	
	@Override
	protected final Object doInBackground(final Object[] args)
	{
		// Set by any cache write, and returned as the Boolean read in onPostExecute.
		boolean changed = false;
		
		//To be run from the background.
		if (owner.playlist == null || owner.audioCacheService == null)
		{
			//Unable to perform this operation.
			if (owner.playlist != null) {
				final AudioCacheService cacheService = owner.audioCacheService;
			}
		}
		else
		{
			// Settings are read once per run; a change made during a pass applies from the next
			// run.
			final boolean cacheAll = CacheSettings.isCacheEnabled();
			final boolean removeQueued = CacheSettings.isAutoDownloadEnabled();

			//Check if player service connected
			if (owner.audioService != null)
			{
				//Check if current item on playlist
				final boolean itemOnActivePlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
				//Obtain current item if reqd.
				final AudioItem activeItem = (itemOnActivePlaylist) ? owner.audioService.getCurrentItem() : AudioItem.empty();
				//Obtain size of playlist.
				final int playlistSize = owner.playlist.size();
				//Now iterate through all items on playlist.
				for (int i = 0; i < playlistSize; i++)
				{
					//Check if cancelled
					if (isCancelled()) {
						// Items before the break stay updated; the result of a cancelled task is
						// then dropped.
						break;
					}
					
					final AudioItem item = owner.playlist.getItem(i);
					if (item != null)
					{
						final String address = item.getUri();
						// activeTrack only matters together with itemOnActivePlaylist; every check
						// below pairs the two.
						final boolean activeTrack = item.isSameAs(activeItem);
						
						//Check we have the address in our cache.
						if (owner.audioCacheService.hasItem(address))
						{
							// Reached only after contains(address), so ci is taken to be present.
							final CacheItem ci = owner.audioCacheService.getCacheItem(address);
							final boolean cached = ci.isCached();
							if (cached)
							{
								//Check we still want to keep this file in cache
								if (!cacheAll || !Audio94043.isCached(owner, address))
								{
									// With caching off, every cached entry is unflagged; with it
									// on, only files the owner no longer keeps.
									owner.audioCacheService.setCached(address, false);
									//We have updated the cache
									changed = true;
								}
							}
							
							//Check queued tracks if required
							final CacheState cacheState = ci.getState();
							// A queued entry is only reset, not counted as a change, so this alone
							// does not refresh the list.
							if (removeQueued && cacheState == CacheState.QUEUED)
							{
								//Check if saved to sd storage
								if (item.isCacheable())
								{
									//Check if able to load file from source storage
									final boolean loadedOk = item.getSource().isLiveStream();
									if (!loadedOk) {
										//Restart caching of item
										owner.audioCacheService.startDownload(item.getUri(), false, false);
									}
								}
							}
							else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
							{
								//Stop playing track if not on current playlist or not current track
								if (!itemOnActivePlaylist || !activeTrack)
								{
									// A PLAYING or STREAMING mark left on a track the player is
									// not on is cleared to STOPPED.
									owner.audioCacheService.setStatus(address, CacheState.STOPPED);
									//We have updated the cache
									changed = true;
								}
							}
						}
						//Now check if active track in focus
						if (itemOnActivePlaylist && activeTrack)
						{
							//Check if player playing or paused.
							if (owner.audioService.isPlaying())
							{
								//Check if streaming or not.
								if (owner.audioService.isStreaming())
								{
									//We are streaming
									owner.audioCacheService.setStatus(address, CacheState.STREAMING);
									//We have updated the cache
									changed = true;
								}
								else
								{
									//We are playing only
									owner.audioCacheService.setStatus(address, CacheState.PLAYING);
									//We have updated the cache
									changed = true;
								}
							}
							else if (owner.audioService.isPaused())
							{
								// When the player is playing or paused, these writes come after
								// the stop check, so the active track ends with the player's
								// state. Otherwise it is left as found.
								owner.audioCacheService.setStatus(address, CacheState.PAUSED);
								//We have updated the cache
								changed = true;
							}
						}
					}
				}
			}
			else
			{
				//Only need to handle caching here.
				final int listSize = owner.playlist.size();
				// Without a player only cache flags are checked; playback states are left
				// untouched.
				for (int i = 0; i < listSize; i++)
				{
					if (isCancelled()) {
						break;
					}
					final AudioItem item = owner.playlist.getItem(i);
					if (item != null)
					{
						final String address = item.getUri();
						
						//Check we have the address in our cache.
						if (owner.audioCacheService.hasItem(address))
						{
							final CacheItem ci = owner.audioCacheService.getCacheItem(address);
							final boolean cached = ci.isCached();
							if (cached)
							{
								//Check we still want to keep this file in cache
								if (!cacheAll || !Audio94043.isCached(owner, address))
								{
									owner.audioCacheService.setCached(address, false);
									//We have updated the cache
									changed = true;
								}
							}
						}						
					}
				}
			}
		}
		
		// Never null, so the unboxing in onPostExecute needs no check.
		return new Boolean(changed);
	};
	
	@Override
	protected final void onCancelled() {
		
	}
	
	@Override
	protected final void onPostExecute(final Object result)
	{
		final Boolean changed = (Boolean)result;
		// Redraws only when the pass changed something and was not cancelled.
		if (!isCancelled() && changed)
		{
			final BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
}
