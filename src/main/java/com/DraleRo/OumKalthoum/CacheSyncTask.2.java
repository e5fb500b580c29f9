package com.DraleRo.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Off the UI thread, syncs cache states with the player and returns a Boolean saying whether
 * anything changed.
 */
final class CacheSyncTask extends AsyncTask {
   Audio95421 owner;

   // Brings the cache states of the playlist items in line with the player
   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      if (this.owner.playlist != null && this.owner.cacheService != null) {
         boolean trackCheck = CacheSettings.isTrackCheckEnabled();
         boolean queueCheck = CacheSettings.isQueueCheckEnabled();
         if (this.owner.audioService != null) {
            boolean samePlaylist = this.owner.playlist.matches(this.owner.audioService.getPlaylist());
            // When the service plays another playlist, an empty item is used as current so nothing
            // here matches it.
            AudioItem current = samePlaylist ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.owner.playlist.size();
            changed = false;
            // The loop stops as soon as the task is cancelled, and the redraw is then skipped.
            for (int i = 0; i < count && !this.isCancelled(); i++) {
               AudioItem item = this.owner.playlist.get(i);
               if (item != null) {
                  String id = item.getId();
                  boolean isCurrent = item.isSame(current);
                  if (this.owner.cacheService.contains(id)) {
                     CacheItem cacheItem = this.owner.cacheService.get(id);
                     // The mark stays only while track check is on and the track name still counts
                     // as new.
                     if (cacheItem.isMarked() && !(trackCheck && Audio95421.isNewTrackName(this.owner, id))) {
                        this.owner.cacheService.setMarked(id, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // Queued entries whose item is cacheable but whose source is unavailable are
                     // removed from the queue.
                     if (queueCheck && state == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getSource().isAvailable()) {
                           this.owner.cacheService.setQueued(item.getId(), false, false);
                        }
                     } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        this.owner.cacheService.setState(id, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // Runs after the reset above, so the current item always ends matching the
                  // player; a stopped player leaves it unchanged.
                  if (samePlaylist && isCurrent) {
                     if (this.owner.audioService.isPlaying()) {
                        if (this.owner.audioService.isStreaming()) {
                           this.owner.cacheService.setState(id, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.owner.cacheService.setState(id, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if (this.owner.audioService.isPaused()) {
                        this.owner.cacheService.setState(id, CacheState.PAUSED);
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
               AudioItem item = this.owner.playlist.get(i);
               if (item != null) {
                  String id = item.getId();
                  if (this.owner.cacheService.contains(id) && this.owner.cacheService.get(id).isMarked() && !(trackCheck && Audio95421.isNewTrackName(this.owner, id))) {
                     this.owner.cacheService.setMarked(id, false);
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
      // Nothing is redrawn after cancellation or when no entry changed.
      if (!this.isCancelled() && changed.booleanValue()) {
         ListAdapter adapter = this.owner.getListAdapter();
         // A null adapter casts to null without error; the null check guards the call.
         BaseAdapter baseAdapter = (BaseAdapter)adapter;
         if (adapter != null) {
            baseAdapter.notifyDataSetChanged();
         }
      }

   }
}
