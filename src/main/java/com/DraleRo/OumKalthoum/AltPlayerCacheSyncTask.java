/*
 * Background task that brings the cache service's per-track entries in line with the player and
 * the cache settings. doInBackground walks the activity's playlist, clears stale cached flags,
 * starts queued downloads and sets PLAYING, STREAMING, PAUSED or STOPPED statuses. It returns
 * whether anything was written. onPostExecute then refreshes the list adapter on the UI thread, so
 * rows redraw only after a real change.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AltPlayerCacheSyncTask extends AsyncTask<Object,Object,Object> {
	/**
	 * No constructor sets this, so it must be assigned before execute; doInBackground dereferences
	 * it on its first line.
	 */
	Audio95424 activity;

	@Override
	protected final Object doInBackground(Object... unused) {
	// synchronize cache states with the player
	boolean updated = false;
	boolean playlistValid = (activity.playlist != null);
	boolean cacheValid = (activity.cacheService != null);
	// If either the playlist or the cache service is null, no entry is touched and the result is
	// false.
	boolean cachedTracks = playlistValid && cacheValid;
	CacheState state;
	if ( cachedTracks ) {
	boolean cacheEnabled = CacheSettings.isCacheEnabled();
	boolean autoDelete = CacheSettings.isAutoDownloadEnabled();
	String url;
	boolean audioPlaying = (activity.audioService != null);
	if ( audioPlaying ) {
	Playlist playingList = activity.audioService.getPlaylist();
	boolean samePlaylist = activity.playlist.isSamePlaylist(playingList);
	AudioItem playingItem;
	// When the service plays a different list, the comparison item is AudioItem.empty(); later
	// checks also require samePlaylist, so no track here is treated as current.
	if ( samePlaylist ) {
	// current playing item
	playingItem = activity.audioService.getCurrentItem();
	}
	else {
	playingItem = AudioItem.empty();
	}
	int numTracks = activity.playlist.size();
	AudioItem item;
	boolean cached, current, playing;
	int i = 0;
	// Cancellation is checked before each track, so a cancel stops the walk part way;
	// onPostExecute then ignores the partial result.
	while ( i < numTracks && !(isCancelled()) ) {
	item = activity.playlist.getItem(i);
	if ( item != null ) {
	url = item.getUri();
	current = item.isSameAs(playingItem);
	if ( activity.cacheService.hasItem(url) ) {
	CacheItem cacheItem = activity.cacheService.getCacheItem(url);
	cached = cacheItem.isCached();
	// clear the cached flag unless caching is enabled and the track is current
	if ( cached ) {
	if ( !cacheEnabled ) {
	activity.cacheService.setCached(url, false);
	updated = true;
	}
	else {
	// With caching on, the flag is kept only when Audio95424.isTrackCached confirms the url.
	if ( !(Audio95424.isTrackCached(activity, url)) ) {
	activity.cacheService.setCached(url, false);
	updated = true;
	}
	}
	}
	state = cacheItem.getState();
	// Because this is an if/else-if, a QUEUED entry is never reset to STOPPED, even when caching
	// downloads is off.
	if ( autoDelete && state == CacheState.QUEUED ) {
	if ( item.isCacheable() && !(item.getSource().isLiveStream()) ) {
	activity.cacheService.startDownload(item.getUri(), false, false);
	}
	}
	else if ( (state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !current) ) {
	activity.cacheService.setStatus(url, CacheState.STOPPED);
	updated = true;
	}
	}
	// This runs even when the cache has no entry for the url. A playing service writes STREAMING
	// or PLAYING, a paused one writes PAUSED, and any other state writes nothing.
	if ( samePlaylist && current ) {
	playing = activity.audioService.isPlaying();
	if ( playing ) {
	if ( activity.audioService.isStreaming() ) {
	activity.cacheService.setStatus(url, CacheState.STREAMING);
	updated = true;
	}
	else {
	activity.cacheService.setStatus(url, CacheState.PLAYING);
	updated = true;
	}
	}
	else if ( activity.audioService.isPaused() ) {
	activity.cacheService.setStatus(url, CacheState.PAUSED);
	updated = true;
	}
	}
	}
	i++;
	}
	}
	else {
	int numTracks = activity.playlist.size();
	AudioItem item;
	boolean cached;
	int i = 0;
	while ( i < numTracks && !(isCancelled()) ) {
	item = activity.playlist.getItem(i);
	if ( item != null ) {
	url = item.getUri();
	if ( activity.cacheService.hasItem(url) ) {
	CacheItem cacheItem = activity.cacheService.getCacheItem(url);
	cached = cacheItem.isCached();
	// clear the cached flag unless caching is enabled and the track is current
	if ( cached ) {
	if ( !cacheEnabled ) {
	activity.cacheService.setCached(url, false);
	updated = true;
	}
	else {
	if ( !(Audio95424.isTrackCached(activity, url)) ) {
	activity.cacheService.setCached(url, false);
	updated = true;
	}
	}
	}
	}
	}
	i++;
	}
	}
	}
	return new Boolean(updated);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
	Boolean updated = (Boolean) result;
	// The adapter is refreshed only if the task was not cancelled and at least one entry changed.
	if ( !(isCancelled()) && updated ) {
	BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	if ( adapter != null ) {
	adapter.notifyDataSetChanged();
	}
	}
	}
}
