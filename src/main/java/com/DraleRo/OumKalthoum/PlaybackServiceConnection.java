/*
 * Binding callback for the playback service. It stores the service on the activity, refreshes the
 * seek bar and starts blinking when playback is paused, then reconciles playlists. If the service
 * holds a non-empty playlist that isCopyOf the activity's, the activity adopts the service's
 * instance and the adapter is pointed at it. If the service's list is null or empty, the
 * activity's playlist is pushed to the service instead. In both branches autoplay follows the
 * static Audio95476.autoPlayEnabled.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
   final Audio95476 activity;

   PlaybackServiceConnection(Audio95476 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      AudioService connected = (AudioService)((ServiceBinder)binder).getService();
      this.activity.audioService = connected;
      this.activity.serviceBound = true;
      this.activity.updateSeekBar();
      if(connected.getState() == PlayerState.Paused) {
         this.activity.startBlinking();
      }

      if(this.activity.playlist != null && connected != null) {
         Playlist current = connected.getPlaylist();
         if(current != null && current.size() != 0) {
            // When the service holds a different non-empty playlist, neither side changes.
            if(this.activity.playlist.isCopyOf(current)) {
               this.activity.playlist = current;
               this.activity.audioService.refresh();
               this.activity.audioService.setAutoPlay(Audio95476.autoPlayEnabled);
               PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(current);
               }
            }
         } else {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.refresh();
            this.activity.audioService.setAutoPlay(Audio95476.autoPlayEnabled);
         }

         // The list is bound and firstLoad cleared only on first load.
         if(this.activity.firstLoad) {
            this.activity.bindListAdapter(this.activity.getListView());
            this.activity.firstLoad = false;
         }
      }

      this.activity.updateIndicators();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only serviceBound drops on disconnect; audioService keeps its last value.
      this.activity.serviceBound = false;
   }
}
