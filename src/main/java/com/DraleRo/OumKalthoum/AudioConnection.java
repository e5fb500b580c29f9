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
      this.owner.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.owner.serviceConnected = true;
      this.owner.updateSeekBar();
      Audio95421.refreshUi();
      if (this.owner.audioService.getState() == PlayerState.Paused) {
         Audio95421.updatePausedState(this.owner);
      }

      // A service playlist that has items and differs from this one is adopted; a missing or empty
      // one is replaced by this activity's playlist.
      if (this.owner.playlist != null && this.owner.audioService != null) {
         Playlist servicePlaylist = this.owner.audioService.getPlaylist();
         if (servicePlaylist != null && servicePlaylist.size() != 0) {
            if (this.owner.playlist.differsFrom(servicePlaylist)) {
               // The adapter is pointed at the adopted list so its rows match what the service
               // plays.
               this.owner.playlist = servicePlaylist;
               this.owner.audioService.reload();
               this.owner.audioService.setSoundType(this.owner.currentSoundType());
               Audio95421.currentSoundType();
               PlaylistAdapter adapter = (PlaylistAdapter)this.owner.getListAdapter();
               if (adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.owner.audioService.setPlaylist(this.owner.playlist);
            this.owner.audioService.reload();
            this.owner.audioService.setSoundType(this.owner.currentSoundType());
         }

         Audio95421.currentSoundType();
         // The saved list position and track info are restored only on the first resume.
         if (this.owner.firstResume) {
            Audio95421.restoreListPosition(this.owner);
            Audio95421.restoreTrackInfo(this.owner);
         }
      }

      Audio95421.updateButtons(this.owner);
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.owner.serviceConnected = false;
   }
}
