/*
 * Walks every item of Audio94050's playlist off the UI thread and reconciles the cache service's
 * entries with the settings and with what the audio service plays. With the audio service bound it
 * clears cached flags, starts QUEUED downloads, turns stale PLAYING or STREAMING marks into
 * STOPPED and writes the current item's PLAYING, STREAMING or PAUSED status; without it only
 * cached flags are cleared. onPostExecute then redraws the list when anything changed.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist that drops stale cached copies, starts queued downloads and
 * marks the playing item. A true result asks the UI to redraw.
 */
final class ThreeCacheSyncTask extends AsyncTask {
  /**
   * Must be set before execute; doInBackground dereferences it on its first line.
   */
  Audio94050 screen;

  @Override
  protected Object doInBackground(Object... params) {
    boolean requestRefresh = false;
    
    // Missing playlist or cache service: no work and no refresh.
    if (screen.playlist == null || screen.cacheService == null) {
      if (screen.playlist != null) {
        AudioCacheService cacheService = screen.cacheService;
      }
      return new Boolean(false);
    }

    // Both settings are sampled once, before the loop.
    boolean keepCache = CacheSettings.isCacheEnabled();
    boolean queueDownloads = CacheSettings.isAutoDownloadEnabled();

    if (screen.audioService != null) {
      boolean playingThisPlaylist = screen.playlist.isSamePlaylist(screen.audioService.getPlaylist());
      // For another playlist, playingItem is AudioItem.empty(); every check below that marks the
      // current item also tests playingThisPlaylist, so those branches never apply then.
      AudioItem playingItem = playingThisPlaylist ? screen.audioService.getCurrentItem() : AudioItem.empty();
      // size is read once, so items added during the pass are not visited.
      int size = screen.playlist.size();

      // The loop stops at the next item after cancellation. Null entries are skipped.
      for (int index=0; index < size && !isCancelled(); index++) {
        AudioItem itemToCheck = screen.playlist.getItem(index);

        if (itemToCheck == null)
          continue;

        String id = itemToCheck.getUri();
        boolean playingThisItem = itemToCheck.isSameAs(playingItem);

        // Items without a cache entry go straight to the status step below.
        if (screen.cacheService.hasItem(id)) {
          CacheItem cacheItem = screen.cacheService.getCacheItem(id);

          // The cached flag is cleared when keepCache is off or the screen rejects this id.
          if (cacheItem.isCached() && (!keepCache || !screen.isCached(id))) {
            screen.cacheService.setCached(id, false);
            requestRefresh = true;
          }

          CacheState cacheState = cacheItem.getState();

          // With queuing on, a QUEUED entry starts downloading only if the item is cacheable and
          // its status isn't already active.
          if (queueDownloads && cacheState == CacheState.QUEUED) {
            // Start a queued download that is not running
            if (itemToCheck.isCacheable() && !itemToCheck.getSource().isLiveStream())
              screen.cacheService.startDownload(itemToCheck.getUri(), false, false);
          } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
            // A PLAYING or STREAMING mark is kept only for the item the service is playing from
            // this playlist.
            if (!playingThisPlaylist || !playingThisItem) {
              // For example, an item left STREAMING after the user switched to another playlist
              // becomes STOPPED on the next pass.
              screen.cacheService.setStatus(id, CacheState.STOPPED);
              requestRefresh = true;
            }
          }
        }

        // Only care about playing status for the current item
        if (playingThisPlaylist && playingThisItem) {
          // Runs every pass for the current item, so a playing or paused track always triggers a
          // refresh.
          if (screen.audioService.isPlaying()) {
            // isStreaming picks STREAMING over PLAYING; a current track that is neither playing
            // nor paused keeps whatever status it had.
            if (screen.audioService.isStreaming()) {
              screen.cacheService.setStatus(id, CacheState.STREAMING);
              requestRefresh = true;
            } else {
              screen.cacheService.setStatus(id, CacheState.PLAYING);
              requestRefresh = true;
            }
          } else if (screen.audioService.isPaused()) {
            screen.cacheService.setStatus(id, CacheState.PAUSED);
            requestRefresh = true;
          }
        }
      }
    } else {
      // If not playing, only check for items to remove
      int size = screen.playlist.size();

      // Same removal check as the bound branch, with no status changes and no downloads.
      for (int index=0; index < size && !isCancelled(); index++) {
        AudioItem itemToCheck = screen.playlist.getItem(index);

        if (itemToCheck == null)
          continue;

        String id = itemToCheck.getUri();

        if (screen.cacheService.hasItem(id)) {
          CacheItem cacheItem = screen.cacheService.getCacheItem(id);

          if (cacheItem.isCached() && (!keepCache || !screen.isCached(id))) {
            screen.cacheService.setCached(id, false);
            requestRefresh = true;
          }
        }
      }
    }

    // Boxed for onPostExecute; true if any setCached or setStatus call was made during the pass.
    return new Boolean(requestRefresh);
  }

  @Override
  protected void onCancelled() {
  }

  @Override
  protected void onPostExecute(Object result) {
    // On the UI thread, a cancelled task skips the redraw. The adapter may be absent.
    Boolean taskResult = (Boolean) result;
    if (isCancelled())
      return;

    if (taskResult.booleanValue()) {
      // The cast assumes the list's adapter is a BaseAdapter, since notifyDataSetChanged is not on
      // ListAdapter.
      BaseAdapter playlistAdapter = (BaseAdapter)screen.getListAdapter();
      if (playlistAdapter != null)
        playlistAdapter.notifyDataSetChanged();
    }
  }
}
