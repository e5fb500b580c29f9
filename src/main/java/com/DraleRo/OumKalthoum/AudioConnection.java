/*
 * Binds the owning activity to its audio service. On connect it stores the service, updates the
 * seek bar, starts the ticker when paused, and reconciles playlists so both sides use one list.
 * Disconnect only clears the connected flag.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioConnection implements ServiceConnection {
   final Audio95421 owner;

   AudioConnection(Audio95421 owner) {
      this.owner = owner;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder whose service is an AudioService, or the casts throw.
      this.owner.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.owner.serviceConnected = true;
      this.owner.updateSeekBar();
      if (this.owner.audioService.getState() == PlayerState.Paused) {
         this.owner.startTicker();
      }

      if (this.owner.playlist != null && this.owner.audioService != null) {
         Playlist servicePlaylist = this.owner.audioService.getPlaylist();
         if (servicePlaylist != null && servicePlaylist.size() != 0) {
            // A matching copy is replaced by the service's own instance, which the adapter then
            // shows; a non-empty, non-matching service list is left alone.
            if (this.owner.playlist.isCopyOf(servicePlaylist)) {
               this.owner.playlist = servicePlaylist;
               this.owner.audioService.refresh();
               this.owner.audioService.setAutoPlay(Audio95421.autoPlayEnabled);
               PlaylistAdapter adapter = (PlaylistAdapter)this.owner.getListAdapter();
               if (adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // The service has no list or an empty one, so it takes the activity's.
            this.owner.audioService.setPlaylist(this.owner.playlist);
            this.owner.audioService.refresh();
            this.owner.audioService.setAutoPlay(Audio95421.autoPlayEnabled);
         }

         // The list, with its auto-play rule, is set up only on the first resume.
         if (this.owner.firstResume) {
            this.owner.refreshList(this.owner.getListView());
            this.owner.firstResume = false;
         }
      }

      this.owner.updateModeIcons();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // The stored service reference is kept, not cleared.
      this.owner.serviceConnected = false;
   }
}
