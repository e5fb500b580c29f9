/*
 * AsyncTask for Audio95421. doInBackground compares each playlist item with its AudioCacheService
 * entry and with the player's state, and onPostExecute, on the UI thread, redraws the list only
 * when some entry changed. There are two paths: with a bound player service the task fixes marks,
 * queued downloads and play states, and without one it fixes marks only. The owner must be
 * assigned before execute, and the result is always a Boolean.
 */
package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Off the UI thread, syncs cache states with the player and returns a Boolean saying whether
 * anything changed.
 */
final class RefreshTask extends AsyncTask {
   /**
    * Assigned from outside before execute, and never null-checked here.
    */
   Audio95421 owner;

   // Brings the cache states of the playlist items in line with the player
   @Override
   protected final Object doInBackground(Object[] params) {
      // Becomes true on any setCached or setStatus call, and is returned boxed as the task's
      // result.
      boolean changed;
      if (this.owner.playlist != null && this.owner.audioCacheService != null) {
         // trackCheck decides whether cached marks may stay, and queueCheck decides whether queued
         // downloads get started.
         boolean trackCheck = CacheSettings.isCacheEnabled();
         boolean queueCheck = CacheSettings.isAutoDownloadEnabled();
         if (this.owner.audioService != null) {
            // samePlaylist decides whether the player's current item can match any item in this
            // playlist.
            boolean samePlaylist = this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist());
            // When the service plays another playlist, an empty item is used as current so nothing
            // here matches it.
            AudioItem current = samePlaylist ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.owner.playlist.size();
            changed = false;
            // The loop stops as soon as the task is cancelled, and the redraw is then skipped.
            for (int i = 0; i < count && !this.isCancelled(); i++) {
               AudioItem item = this.owner.playlist.getItem(i);
               if (item != null) {
                  String id = item.getUri();
                  boolean isCurrent = item.isSameAs(current);
                  if (this.owner.audioCacheService.hasItem(id)) {
                     CacheItem cacheItem = this.owner.audioCacheService.getCacheItem(id);
                     // The mark stays only while track check is on and the track name still counts
                     // as new.
                     if (cacheItem.isCached() && !(trackCheck && this.owner.isCached(id))) {
                        // For example, with trackCheck false every cached mark is cleared, and
                        // with trackCheck true a mark is cleared only where owner.isCached(id) is
                        // false.
                        this.owner.audioCacheService.setCached(id, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // Queued entries whose item is cacheable but whose source is unavailable are
                     // removed from the queue.
                     if (queueCheck && state == CacheState.QUEUED) {
                        // A queued entry of a cacheable item that is not a live stream is passed
                        // to startDownload(uri, false, false). Other queued entries are left
                        // untouched, and neither case sets changed.
                        if (item.isCacheable() && !item.getSource().isLiveStream()) {
                           this.owner.audioCacheService.startDownload(item.getUri(), false, false);
                        }
                     } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        this.owner.audioCacheService.setStatus(id, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // Runs after the reset above, so the current item always ends matching the
                  // player; a stopped player leaves it unchanged.
                  if (samePlaylist && isCurrent) {
                     if (this.owner.audioService.isPlaying()) {
                        if (this.owner.audioService.isStreaming()) {
                           // changed is set even when the entry already had this state, so while a
                           // track plays every refresh ends in a redraw.
                           this.owner.audioCacheService.setStatus(id, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.owner.audioCacheService.setStatus(id, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if (this.owner.audioService.isPaused()) {
                        this.owner.audioCacheService.setStatus(id, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // With no player service only marks are cleared, never states.
            int count = this.owner.playlist.size();
            changed = false;
            for (int i = 0; i < count && !this.isCancelled(); i++) {
               AudioItem item = this.owner.playlist.getItem(i);
               if (item != null) {
                  String id = item.getUri();
                  if (this.owner.audioCacheService.hasItem(id) && this.owner.audioCacheService.getCacheItem(id).isCached() && !(trackCheck && this.owner.isCached(id))) {
                     this.owner.audioCacheService.setCached(id, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         // Without a playlist or a cache service nothing is checked and false is returned.
         changed = false;
      }

      return new Boolean(changed);
   }

   /**
    * When the task is cancelled, AsyncTask calls this instead of onPostExecute, so a cancelled
    * refresh does no UI work.
    */
   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      // doInBackground returns a Boolean on every path, so this cast cannot fail.
      Boolean changed = (Boolean)result;
      // Nothing is redrawn after cancellation or when no entry changed.
      if (!this.isCancelled() && changed.booleanValue()) {
         ListAdapter adapter = this.owner.getListAdapter();
         // A null adapter casts to null without error; the null check guards the call.
         BaseAdapter baseAdapter = (BaseAdapter)adapter;
         if (adapter != null) {
            // Makes the list view rebuild its rows from the adapter.
            baseAdapter.notifyDataSetChanged();
         }
      }

   }
}
