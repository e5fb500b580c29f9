/*
 * Background pass that reconciles every playlist item's cache-service record with the cache
 * settings and the current playback state, then redraws the list if anything changed.
 * doInBackground reads the Audio94048 screen's playlist, audioCacheService and audioService. It
 * clears stale cached flags, starts queued downloads, and moves PLAYING, STREAMING or PAUSED marks
 * to the item actually playing. It returns a Boolean, and onPostExecute uses it to call
 * notifyDataSetChanged on the screen's adapter.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class OneCacheSyncTask extends AsyncTask {
  /**
   * Has to be assigned before execute(); doInBackground dereferences it without a null check.
   */
  Audio94048 screen;

  @Override
  protected Object doInBackground(Object... params) {
    boolean requestRefresh = false;
    
    // Without a playlist or a cache service there is nothing to reconcile, so the task reports
    // false and no redraw happens.
    if (screen.playlist == null || screen.audioCacheService == null) {
      if (screen.playlist != null) {
        AudioCacheService cacheService = screen.audioCacheService;
      }
      return new Boolean(false);
    }

    boolean keepCache = CacheSettings.isCacheEnabled();
    boolean queueDownloads = CacheSettings.isAutoDownloadEnabled();

    if (screen.audioService != null) {
      // The playing item counts only when the service's playlist is this screen's playlist;
      // otherwise AudioItem.empty() stands in as the comparison target.
      boolean playingThisPlaylist = screen.playlist.isSamePlaylist(screen.audioService.getPlaylist());
      AudioItem playingItem = playingThisPlaylist ? screen.audioService.getCurrentItem() : AudioItem.empty();
      int size = screen.playlist.size();

      // isCancelled() is tested on each pass, so a cancel stops the scan after the current item.
      for (int index=0; index < size && !isCancelled(); index++) {
        AudioItem itemToCheck = screen.playlist.getItem(index);

        if (itemToCheck == null)
          continue;

        String id = itemToCheck.getUri();
        boolean playingThisItem = itemToCheck.isSameAs(playingItem);

        if (screen.audioCacheService.hasItem(id)) {
          CacheItem cacheItem = screen.audioCacheService.getCacheItem(id);

          // A cached flag is dropped when caching is disabled or the screen reports that the item
          // is not cached.
          if (cacheItem.isCached() && (!keepCache || !screen.isCached(id))) {
            screen.audioCacheService.setCached(id, false);
            requestRefresh = true;
          }

          CacheState cacheState = cacheItem.getState();

          // Queued downloads start only with auto-download on, and only for cacheable items that
          // are not live streams.
          if (queueDownloads && cacheState == CacheState.QUEUED) {
            // Start a queued download that is not running
            if (itemToCheck.isCacheable() && !itemToCheck.getSource().isLiveStream())
              screen.audioCacheService.startDownload(itemToCheck.getUri(), false, false);
          } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
            // A PLAYING or STREAMING mark left on an item that is no longer current becomes
            // STOPPED.
            if (!playingThisPlaylist || !playingThisItem) {
              screen.audioCacheService.setStatus(id, CacheState.STOPPED);
              requestRefresh = true;
            }
          }
        }

        // Only care about playing status for the current item
        if (playingThisPlaylist && playingThisItem) {
          if (screen.audioService.isPlaying()) {
            // Streaming is checked inside the isPlaying branch, so a streaming item gets STREAMING
            // rather than PLAYING.
            if (screen.audioService.isStreaming()) {
              screen.audioCacheService.setStatus(id, CacheState.STREAMING);
              requestRefresh = true;
            } else {
              screen.audioCacheService.setStatus(id, CacheState.PLAYING);
              requestRefresh = true;
            }
          } else if (screen.audioService.isPaused()) {
            screen.audioCacheService.setStatus(id, CacheState.PAUSED);
            requestRefresh = true;
          }
        }
      }
    } else {
      // If not playing, only check for items to remove
      int size = screen.playlist.size();

      for (int index=0; index < size && !isCancelled(); index++) {
        AudioItem itemToCheck = screen.playlist.getItem(index);

        if (itemToCheck == null)
          continue;

        String id = itemToCheck.getUri();

        if (screen.audioCacheService.hasItem(id)) {
          CacheItem cacheItem = screen.audioCacheService.getCacheItem(id);

          if (cacheItem.isCached() && (!keepCache || !screen.isCached(id))) {
            screen.audioCacheService.setCached(id, false);
            requestRefresh = true;
          }
        }
      }
    }

    return new Boolean(requestRefresh);
  }

  @Override
  protected void onCancelled() {
  }

  @Override
  protected void onPostExecute(Object result) {
    Boolean taskResult = (Boolean) result;
    // A task cancelled after finishing its background work leaves the adapter untouched.
    if (isCancelled())
      return;

    if (taskResult.booleanValue()) {
      // Cast to BaseAdapter because notifyDataSetChanged is defined there.
      BaseAdapter playlistAdapter = (BaseAdapter)screen.getListAdapter();
      if (playlistAdapter != null)
        playlistAdapter.notifyDataSetChanged();
    }
  }
}
