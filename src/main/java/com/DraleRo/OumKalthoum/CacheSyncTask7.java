/*
 * Runs in the background and reconciles each playlist item's cache entry with the cache settings
 * and the player. It returns whether anything changed, so onPostExecute can redraw the list. With
 * a player bound, it clears stale cached flags, starts queued downloads and stamps the current
 * item's play state. Without a player, it only clears stale cached flags. Cancellation is checked
 * before each item.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask7 extends AsyncTask {
  Audio95417 audio;
  
  // Brings the cache states of the playlist items in line with the player; returns whether anything changed.
  protected final Object doInBackground(Object[] paramArrayOfObject) {
    // With no playlist or no cache service, nothing is scanned and the result is false.
    if (this.audio.playlist == null || this.audio.audioCacheService == null) {
      boolean bool = false;
      if (this.audio.playlist != null) {
        AudioCacheService audioCacheService = this.audio.audioCacheService; 
      }
      return Boolean.valueOf(bool);
    } 
    boolean bool1 = CacheSettings.isCacheEnabled();
    boolean bool2 = CacheSettings.isAutoDownloadEnabled();
    if (this.audio.audioService != null) {
      // The player's current item counts only when both sides hold the same playlist; otherwise
      // AudioItem.empty() is the comparison target.
      boolean bool3 = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
      AudioItem currentItem = bool3 ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
      int i = this.audio.playlist.size();
      // bool becomes true on any status or flag write and is returned as the result.
      boolean bool = false;
      for (int j = 0; j < i; j++) {
        if (isCancelled())
          break; 
        AudioItem audioItem = this.audio.playlist.getItem(j);
        if (audioItem != null) {
          String str = audioItem.getUri();
          boolean bool4 = audioItem.isSameAs(currentItem);
          if (this.audio.audioCacheService.hasItem(str)) {
            CacheItem cacheItem = this.audio.audioCacheService.getCacheItem(str);
            // The cached flag survives only with keep-cached on and its file still present
            // for this id.
            if (cacheItem.isCached() && !(bool1 && this.audio.isCached(str))) {
              this.audio.audioCacheService.setCached(str, false);
              bool = true;
            } 
            CacheState cacheState = cacheItem.getState();
            // With auto-download on, a QUEUED entry starts a download only if the item is
            // cacheable and not a live stream.
            if (bool2 && cacheState == CacheState.QUEUED) {
              if (audioItem.isCacheable() && !audioItem.getSource().isLiveStream())
                this.audio.audioCacheService.startDownload(audioItem.getUri(), false, false); 
            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!bool3 || !bool4)) {
              this.audio.audioCacheService.setStatus(str, CacheState.STOPPED);
              bool = true;
            } 
          } 
          // The current item's status then comes from the player. Playing over a stream gives
          // STREAMING, other playback gives PLAYING, and a paused player gives PAUSED. This runs
          // whether or not hasItem matched.
          if (bool3 && bool4) {
            if (this.audio.audioService.isPlaying()) {
              if (this.audio.audioService.isStreaming()) {
                this.audio.audioCacheService.setStatus(str, CacheState.STREAMING);
                bool = true;
              } else {
                this.audio.audioCacheService.setStatus(str, CacheState.PLAYING);
                bool = true;
              } 
            } else if (this.audio.audioService.isPaused()) {
              this.audio.audioCacheService.setStatus(str, CacheState.PAUSED);
              bool = true;
            } 
          } 
        } 
      } 
      return Boolean.valueOf(bool);
    } 
    // Without a player, only the cached-flag rule applies.
    boolean bool3 = false;
    int i = this.audio.playlist.size();
    for (int j = 0; j < i; j++) {
      if (isCancelled())
        break; 
      AudioItem audioItem = this.audio.playlist.getItem(j);
      if (audioItem != null) {
        String str = audioItem.getUri();
        if (this.audio.audioCacheService.hasItem(str) && this.audio.audioCacheService.getCacheItem(str).isCached()
            && !(bool1 && this.audio.isCached(str))) {
          this.audio.audioCacheService.setCached(str, false);
          bool3 = true;
        } 
      } 
    } 
    return Boolean.valueOf(bool3);
  }
  
  protected final void onPostExecute(Object paramObject) {
    Boolean bool = (Boolean)paramObject;
    // A cancelled task or a false result leaves the rows as they are.
    if (isCancelled() || !bool.booleanValue())
      return; 
    BaseAdapter baseAdapter = (BaseAdapter)this.audio.getListAdapter();
    if (baseAdapter != null)
      baseAdapter.notifyDataSetChanged(); 
  }
  
  protected final void onCancelled() {}
}
