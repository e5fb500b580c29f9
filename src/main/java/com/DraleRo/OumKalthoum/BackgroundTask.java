/*
 * Runs off the UI thread to bring each playlist item's cache record in line with the cache
 * settings and the player, then redraws the list if any record changed. doInBackground reads the
 * owner's playlist, cacheService and audioService without locking, and returns whether it changed
 * anything. onPostExecute runs on the UI thread and notifies the adapter only when that result is
 * true and the task was not cancelled.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class BackgroundTask extends AsyncTask {
   Audio95420 owner;

   // Brings the cache states of the playlist items in line with the player
   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      // With no playlist or no cache service there is nothing to reconcile, so the result is
      // false.
      if (this.owner.playlist != null && this.owner.cacheService != null) {
         boolean trackCheck = CacheSettings.isCacheEnabled();
         boolean queueCheck = CacheSettings.isAutoDownloadEnabled();
         if (this.owner.audioService != null) {
            // The service's current item matters only when it is playing this same playlist.
            // Otherwise an empty item is used, so no entry counts as current.
            boolean samePlaylist = this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist());
            AudioItem current = samePlaylist ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.owner.playlist.size();
            changed = false;
            // Checking for cancellation lets a cancelled run stop between items. Records already
            // changed stay changed.
            for (int i = 0; i < count && !this.isCancelled(); i++) {
               AudioItem item = this.owner.playlist.getItem(i);
               if (item != null) {
                  String id = item.getUri();
                  boolean isCurrent = item.isSameAs(current);
                  if (this.owner.cacheService.hasItem(id)) {
                     CacheItem cacheItem = this.owner.cacheService.getCacheItem(id);
                     // The cached flag is cleared unless caching is enabled and the owner still
                     // reports the item as cached. For example, with caching disabled, every
                     // cached entry is cleared.
                     if (cacheItem.isCached() && !(trackCheck && this.owner.isCached(id))) {
                        this.owner.cacheService.setCached(id, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // With auto-download on, a queued entry starts downloading only if it is
                     // cacheable and not a live stream. Otherwise, a PLAYING or STREAMING state
                     // left on an item that is not current is reset to STOPPED.
                     if (queueCheck && state == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getSource().isLiveStream()) {
                           this.owner.cacheService.startDownload(item.getUri(), false, false);
                        }
                     } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        this.owner.cacheService.setStatus(id, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // The current item gets STREAMING or PLAYING while the service plays, and PAUSED
                  // while it is paused. In any other player state its status is left unchanged.
                  if (samePlaylist && isCurrent) {
                     if (this.owner.audioService.isPlaying()) {
                        if (this.owner.audioService.isStreaming()) {
                           this.owner.cacheService.setStatus(id, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.owner.cacheService.setStatus(id, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if (this.owner.audioService.isPaused()) {
                        this.owner.cacheService.setStatus(id, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // With no player service, only the cached flags are reconciled and play states are
            // left alone.
            int count = this.owner.playlist.size();
            changed = false;
            for (int i = 0; i < count && !this.isCancelled(); i++) {
               AudioItem item = this.owner.playlist.getItem(i);
               if (item != null) {
                  String id = item.getUri();
                  if (this.owner.cacheService.hasItem(id) && this.owner.cacheService.getCacheItem(id).isCached() && !(trackCheck && this.owner.isCached(id))) {
                     this.owner.cacheService.setCached(id, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         changed = false;
      }

      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      // A cancelled run never refreshes the list, even if it changed records.
      if (!this.isCancelled() && changed.booleanValue()) {
         ListAdapter adapter = this.owner.getListAdapter();
         BaseAdapter baseAdapter = (BaseAdapter)adapter;
         if (adapter != null) {
            baseAdapter.notifyDataSetChanged();
         }
      }

   }
}
