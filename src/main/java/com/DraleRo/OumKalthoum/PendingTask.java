/*
 * Background pass over Audio95418's playlist that keeps the cache service's per-item flags and
 * states consistent with the settings and the bound player. There are two loops. With a player
 * bound, one loop also handles downloads and playback states. Without a player, the other only
 * clears stale cached flags. onPostExecute redraws the list adapter only when the pass reports a
 * change.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PendingTask extends AsyncTask {
  /**
   * Must be set before execute; every step reads playlist, cacheService and audioService through
   * it.
   */
  Audio95418 audio;
  
  // Brings the cache states of the playlist items in line with the player; returns whether anything changed.
  protected final Object doInBackground(Object[] paramArrayOfObject) {
    // Without a playlist or cache service nothing is synced; false keeps the adapter from
    // redrawing.
    if (this.audio.playlist == null || this.audio.cacheService == null) {
      boolean bool1 = false;
      if (this.audio.playlist != null) {
        AudioCacheService audioCacheService = this.audio.cacheService; 
      }
      return Boolean.valueOf(bool1);
    } 
    // bool1 is the keep-cached setting and bool2 is auto-download. Both are read once at the
    // start, so a change during a run only affects the next run.
    boolean bool1 = CacheSettings.isCacheEnabled();
    boolean bool2 = CacheSettings.isAutoDownloadEnabled();
    if (this.audio.audioService != null) {
      // True only when the player's playlist lies within this one; otherwise no item is treated as
      // current.
      boolean bool3 = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
      AudioItem currentItem = bool3 ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
      int i = this.audio.playlist.size();
      // Becomes true when any cache entry's flag or state is changed in this pass; startDownload
      // calls do not set it.
      boolean bool = false;
      for (int j = 0; j < i; j++) {
        // A cancelled run stops here and onPostExecute skips the refresh.
        if (isCancelled())
          break; 
        AudioItem audioItem = this.audio.playlist.getItem(j);
        if (audioItem != null) {
          String str = audioItem.getUri();
          // True when this entry is the player's current item; when bool3 is false, it is compared
          // with the empty item instead.
          boolean bool4 = audioItem.isSameAs(currentItem);
          if (this.audio.cacheService.hasItem(str)) {
            CacheItem cacheItem = this.audio.cacheService.getCacheItem(str);
            // The cached flag is kept only when keep-cached is on and its file exists for this
            // id.
            if (cacheItem.isCached() && !(bool1 && this.audio.isCachedFile(str))) {
              this.audio.cacheService.setCached(str, false);
              bool = true;
            } 
            CacheState cacheState = cacheItem.getState();
            // With prefetch, queued remote items with a source start downloading; without it, a
            // playing or streaming item that is not current goes to STOPPED.
            if (bool2 && cacheState == CacheState.QUEUED) {
              if (audioItem.isCacheable() && !audioItem.getSource().isLiveStream())
                this.audio.cacheService.startDownload(audioItem.getUri(), false, false); 
            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!bool3 || !bool4)) {
              this.audio.cacheService.setStatus(str, CacheState.STOPPED);
              bool = true;
            } 
          } 
          // The current item mirrors the player; if neither playing nor paused, its state stays as
          // it was.
          if (bool3 && bool4) {
            if (this.audio.audioService.isPlaying()) {
              if (this.audio.audioService.isStreaming()) {
                this.audio.cacheService.setStatus(str, CacheState.STREAMING);
                bool = true;
              } else {
                this.audio.cacheService.setStatus(str, CacheState.PLAYING);
                bool = true;
              } 
            } else if (this.audio.audioService.isPaused()) {
              this.audio.cacheService.setStatus(str, CacheState.PAUSED);
              bool = true;
            } 
          } 
        } 
      } 
      return Boolean.valueOf(bool);
    } 
    // No player bound: only cached flags are cleared.
    boolean bool3 = false;
    // Same cancellation check and cached-flag rule as the loop above, without the state handling
    // that needs audioService.
    int i = this.audio.playlist.size();
    for (int j = 0; j < i; j++) {
      if (isCancelled())
        break; 
      AudioItem audioItem = this.audio.playlist.getItem(j);
      if (audioItem != null) {
        String str = audioItem.getUri();
        if (this.audio.cacheService.hasItem(str) && this.audio.cacheService.getCacheItem(str).isCached()
            && !(bool1 && this.audio.isCachedFile(str))) {
          this.audio.cacheService.setCached(str, false);
          bool3 = true;
        } 
      } 
    } 
    return Boolean.valueOf(bool3);
  }
  
  protected final void onPostExecute(Object paramObject) {
    Boolean bool = (Boolean)paramObject;
    // Cancelled runs and runs that changed nothing skip notifyDataSetChanged.
    if (isCancelled() || !bool.booleanValue())
      return; 
    BaseAdapter baseAdapter = (BaseAdapter)this.audio.getListAdapter();
    if (baseAdapter != null)
      baseAdapter.notifyDataSetChanged(); 
  }
  
  /**
   * Nothing to undo on cancel; AsyncTask calls onCancelled instead of onPostExecute for a
   * cancelled run.
   */
  protected final void onCancelled() {}
}
