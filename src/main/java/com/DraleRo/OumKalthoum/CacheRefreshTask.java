/*
 * Background task that reconciles the activity's playlist with the audio cache service's records
 * and reports whether anything changed. doInBackground walks every playlist item, clears cached
 * flags that no longer hold and starts downloads when auto-download is on. When the activity's
 * service plays the same playlist, it adjusts play states so only the current item shows as
 * playing, streaming or paused. onPostExecute refreshes the list adapter only for a true result on
 * an uncancelled task. The class never assigns its activity field, so that field must be set
 * before execute.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
   Audio95475 activity;

   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      // Without a playlist or cache service nothing is examined and the result is false.
      if(this.activity.playlist != null && this.activity.cacheService != null) {
         boolean cachingEnabled = CacheSettings.isCacheEnabled();
         boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
         if(this.activity.service != null) {
            boolean sameList;
            if(this.activity.playlist.isSamePlaylist(this.activity.service.getPlaylist())) {
               sameList = true;
            } else {
               sameList = false;
            }

            AudioItem current;
            // For another playlist the current item is AudioItem.empty(); isCurrent is only ever
            // used together with sameList, so it matters only for the playing list.
            if(sameList) {
               current = this.activity.service.getCurrentItem();
            } else {
               current = AudioItem.empty();
            }

            int count = this.activity.playlist.size();
            changed = false;

            // isCancelled is checked on each step, so a cancel stops the scan early and changed
            // reflects only the items already visited.
            for(int index = 0; index < count && !this.isCancelled(); ++index) {
               AudioItem item = this.activity.playlist.getItem(index);
               if(item != null) {
                  String key = item.getUri();
                  boolean isCurrent = item.isSameAs(current);
                  if(this.activity.cacheService.hasItem(key)) {
                     CacheItem cacheItem = this.activity.cacheService.getCacheItem(key);
                     // The cached flag is cleared unless caching is enabled and isCachedLocally
                     // accepts the key.
                     if(cacheItem.isCached() && !(cachingEnabled && this.activity.isCachedLocally(key))) {
                        this.activity.cacheService.setCached(key, false);
                        changed = true;
                     }

                     CacheState status = cacheItem.getState();
                     // Auto-download starts only for QUEUED items that are cacheable and not live
                     // streams.
                     if(autoDownload && status == CacheState.QUEUED) {
                        if(item.isCacheable() && !item.getSource().isLiveStream()) {
                           this.activity.cacheService.startDownload(item.getUri(), false, false);
                        }
                     } else if((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!sameList || !isCurrent)) {
                        this.activity.cacheService.setStatus(key, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // The current item of the playing list is marked STREAMING or PLAYING while the
                  // service plays, or PAUSED while paused; otherwise its status is left alone.
                  // This runs even when the cache service holds no record for the key.
                  if(sameList && isCurrent) {
                     if(this.activity.service.isPlaying()) {
                        if(this.activity.service.isStreaming()) {
                           this.activity.cacheService.setStatus(key, CacheState.STREAMING);
                        } else {
                           this.activity.cacheService.setStatus(key, CacheState.PLAYING);
                        }

                        changed = true;
                     } else if(this.activity.service.isPaused()) {
                        this.activity.cacheService.setStatus(key, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // With no service available only the cached flags are reconciled, and play states are
            // left as they are.
            int count = this.activity.playlist.size();
            changed = false;

            for(int index = 0; index < count && !this.isCancelled(); ++index) {
               AudioItem item = this.activity.playlist.getItem(index);
               if(item != null) {
                  String key = item.getUri();
                  if(this.activity.cacheService.hasItem(key)) {
                     boolean cached = this.activity.cacheService.getCacheItem(key).isCached();
                     if(cached && !(cachingEnabled && this.activity.isCachedLocally(key))) {
                        this.activity.cacheService.setCached(key, false);
                        changed = true;
                     }
                  }
               }
            }
         }
      } else {
         if(this.activity.playlist != null) {
            AudioCacheService cacheService = this.activity.cacheService;
         }

         changed = false;
      }

      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      BaseAdapter adapter;
      // A cancelled task or an unchanged scan skips notifyDataSetChanged, so the list is redrawn
      // only after a real change.
      if(!this.isCancelled() && ((Boolean)result).booleanValue()) {
         adapter = (BaseAdapter)this.activity.getListAdapter();
      } else {
         adapter = null;
      }

      if(adapter != null) {
         adapter.notifyDataSetChanged();
      }

   }
}
