/*
 * Applies playlist manager results to the Audio95420 screen. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED it takes the manager's current playlist, reapplies the stored repeat and
 * shuffle modes, syncs it into the service, and rebinds the list and mode icons. It then hands the
 * playlist to the player when the service was on this playlist or had none; the loaded case also
 * saves the file and refreshes the seek bar. PLAYLIST_NOT_LOADED starts an expansion, and an
 * ERROR_EXPANDING status hides the refresh spinner.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95420$PlaylistManagerReceiver extends BroadcastReceiver {

   final Audio95420 activity;
   
   public Audio95420$PlaylistManagerReceiver(Audio95420 activity) {
      this.activity = activity;
   }
   @Override
   public void onReceive(Context context, Intent intent) {
      
      String action = intent.getAction();
      if ("com.DraleRo.OumKalthoum.Audio95420.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // This is computed before activity.playlist is replaced, so it compares the service
         // against the old playlist. A service with no playlist at all also counts.
         boolean wasPlaying = (activity.audioService != null
               && (activity.audioService.getPlaylist() == null
               || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
         // The playlist that came back has its own modes overwritten by the ones stored in
         // preferences.
         RepeatMode repeatMode = activity.getRepeatMode();
         PlayOrder shuffleMode = activity.getShuffleMode();
         Playlist newPlaylist = Audio95420_PlaylistManager.getCurrentPlaylist();
         if(newPlaylist != null) {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(shuffleMode);
            activity.updateServicePlaylist(activity.playlist);
            activity.updateListAdapter(activity.getListView());
            activity.updateModeIcons();
            activity.savePlaylistFile();
            if(wasPlaying) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
            activity.refreshSeekBar();
            // If this playlist is the one playing and the player is paused, the paused-state
            // ticker is started again.
            if(activity.audioService != null && activity.isPlayingPlaylist()) {
               if(activity.audioService.getState() == PlayerState.Paused) {
                  activity.pauseProgressBlink();
               }
            }
         }
      }
      else if ("com.DraleRo.OumKalthoum.Audio95420.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         activity.expandPlaylist();
      } 
      else if ("com.DraleRo.OumKalthoum.Audio95420.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         boolean wasPlaying = (activity.audioService != null
               && (activity.audioService.getPlaylist() == null
               || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
         RepeatMode repeatMode = activity.getRepeatMode();
         PlayOrder shuffleMode = activity.getShuffleMode();
         Playlist newPlaylist = Audio95420_PlaylistManager.getCurrentPlaylist();
         if(newPlaylist != null) {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(shuffleMode);
            activity.updateServicePlaylist(activity.playlist);
            activity.updateListAdapter(activity.getListView());
            activity.updateModeIcons();
            if(wasPlaying) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
         }
         // The spinner is hidden even when the manager returned no playlist.
         activity.hideRefreshProgress();
      }
      else if ("com.DraleRo.OumKalthoum.Audio95420.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      }
      else if ("com.DraleRo.OumKalthoum.Audio95420.PlaylistManager.broadcast.ERROR".equals(action)) {
         String statusString = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
         if (statusString != null) {
            // The status extra names a PlaylistStatus constant; only ERROR_EXPANDING has an
            // effect.
            PlaylistStatus status = PlaylistStatus.valueOf(statusString);
            switch (status) {
            case ERROR_EXPANDING:
               activity.hideRefreshProgress();
               break;
            default: 
               break;
            }
         }
      }
   }

}
