/*
 * Reconciles each playlist track's cache record on a background thread, against the cache service
 * and, when bound, the audio service. onPostExecute then redraws the list on the UI thread if any
 * record changed. The owner field must be set before execute, because every path reads it. Both
 * loops stop early once the task is cancelled.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask14
  extends AsyncTask<Void, Void, Boolean>
{
  Audio94057 owner;
  
  /* Brings the cache states of the playlist's tracks in line with the player and the stored files; returns whether anything changed. */
  @Override
  protected final Boolean doInBackground(Void... paramVarArgs)
  {
    boolean changed;
    // Without a playlist or a cache service, nothing is checked and the result is false.
    if ((this.owner.playlist != null) && (this.owner.cacheService != null))
    {
      boolean readable = CacheSettings.isCacheEnabled();
      boolean writable = CacheSettings.isAutoDownloadEnabled();
      if (this.owner.audioService != null)
      {
        // Play states are only applied when the service plays this same playlist; otherwise
        // currentItem is AudioItem.empty().
        boolean samePlaylist = this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist());
        AudioItem currentItem = samePlaylist ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.owner.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.owner.playlist.getItem(i);
          if (item != null)
          {
            String key = item.getUri();
            boolean isCurrent = item.isSameAs(currentItem);
            if (this.owner.cacheService.hasItem(key))
            {
              CacheItem cacheItem = this.owner.cacheService.getCacheItem(key);
              // A record marked cached is cleared when reading from cache is off or
              // owner.isCached(key) is false.
              if ((cacheItem.isCached()) && (!(readable && this.owner.isCached(key))))
              {
                this.owner.cacheService.setCached(key, false);
                changed = true;
              }
              CacheState state = cacheItem.getState();
              // With auto download on, a queued record starts a download unless the track is not
              // cacheable or comes from a live stream. Such a record never reaches the stop branch
              // below.
              if ((writable) && (state == CacheState.QUEUED))
              {
                if ((item.isCacheable()) && (!item.getSource().isLiveStream())) {
                  this.owner.cacheService.startDownload(item.getUri(), false, false);
                }
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
              {
                // A record left PLAYING or STREAMING is stopped when it is not the current track,
                // or when the service plays another playlist. For example, the previous track
                // after a skip goes from PLAYING to STOPPED.
                this.owner.cacheService.setStatus(key, CacheState.STOPPED);
                changed = true;
              }
            }
            // The current track gets its status even without a cache record. Every pass during
            // play or pause sets changed, so the list redraws on each run.
            if ((samePlaylist) && (isCurrent))
            {
              if (this.owner.audioService.isPlaying())
              {
                if (this.owner.audioService.isStreaming())
                {
                  this.owner.cacheService.setStatus(key, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.owner.cacheService.setStatus(key, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.owner.audioService.isPaused())
              {
                this.owner.cacheService.setStatus(key, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // Without an audio service, only the cached flags are checked and no status is touched.
        int count = this.owner.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.owner.playlist.getItem(i);
          if (item != null)
          {
            String key = item.getUri();
            if ((this.owner.cacheService.hasItem(key)) && (this.owner.cacheService.getCacheItem(key).isCached()) && (!(readable && this.owner.isCached(key))))
            {
              this.owner.cacheService.setCached(key, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      if (this.owner.playlist != null) {
        AudioCacheService service = this.owner.cacheService;
      }
      changed = false;
    }
    return new Boolean(changed);
  }
  
  @Override
  protected final void onCancelled() {}
  
  @Override
  protected final void onPostExecute(Boolean paramBoolean)
  {
    // The adapter is redrawn only when the pass changed something and the task was not cancelled.
    if ((!isCancelled()) && (paramBoolean.booleanValue()))
    {
      BaseAdapter localBaseAdapter = (BaseAdapter)this.owner.getListAdapter();
      if (localBaseAdapter != null) {
        localBaseAdapter.notifyDataSetChanged();
      }
    }
  }
}
