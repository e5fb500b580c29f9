/*
 * Handles the playlist manager's broadcasts for the list screen. A loaded or expanded playlist is
 * taken from the manager's static current playlist, given the repeat and play order from
 * preferences, merged into the audio service and shown in the list; only a loaded one is saved
 * back right away. When nothing was loaded it asks the activity to expand the playlist, and an
 * expansion error hides the progress indicator. The activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94045$PlaylistManagerReceiver extends BroadcastReceiver {

   final Audio94045 activity;

   public Audio94045$PlaylistManagerReceiver(Audio94045 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      boolean switchPlaylist;
      // Handle broadcasts of playlist completion
      String action = intent.getAction();
      if ("com.DraleRo.OumKalthoum.Audio94045.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Hand the new playlist to the service only if it is not playing another one
         switchPlaylist = activity.audioService != null
               && (activity.audioService.getPlaylist() == null
                     || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
         RepeatMode repeatMode = activity.getRepeatMode();
         PlayOrder shuffleMode = activity.getPlaylistMode();
         // The result comes through a static field rather than the intent; when that field is null
         // the screen is left as it was.
         Playlist playlist = Audio94045_PlaylistManager.getCurrentPlaylist();
         if (playlist != null) {
            activity.playlist = playlist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(shuffleMode);
            // integratePlaylist carries the service's current track into the new list when the
            // service holds the same playlist.
            activity.integratePlaylist(activity.playlist);
            activity.refreshList(activity.getListView());
            activity.updateIndicators();
            // Save the playlist state
            activity.savePlaylist();
            // When the switch test passed, the service is given the new playlist again after the
            // save has been requested.
            if (switchPlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
            activity.updateSeekBar();
            // A paused session on this playlist restarts the ticker, which updateSeekBar does not
            // start.
            if (activity.audioService != null
                  && activity.isPlayingOurPlaylist()
                  && activity.audioService.getState() == PlayerState.Paused) {
               activity.startTicker();
            }
         }
      } else if ("com.DraleRo.OumKalthoum.Audio94045.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // There is no saved playlist, so expand it
         activity.expandPlaylist();
      } else if ("com.DraleRo.OumKalthoum.Audio94045.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         // The same test as for a loaded playlist, again evaluated before the playlist field
         // changes.
         switchPlaylist = activity.audioService != null
               && (activity.audioService.getPlaylist() == null
                     || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
         RepeatMode repeatMode = activity.getRepeatMode();
         PlayOrder shuffleMode = activity.getPlaylistMode();
         Playlist playlist = Audio94045_PlaylistManager.getCurrentPlaylist();
         if (null != playlist) {
            activity.playlist = playlist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(shuffleMode);
            activity.integratePlaylist(activity.playlist);
            activity.refreshList(activity.getListView());
            activity.updateIndicators();
            if (switchPlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
         }
         // Hidden whether or not a playlist came back, which ends the indicator that
         // expandPlaylist started.
         activity.hideProgressIndicator();
      } else if ("com.DraleRo.OumKalthoum.Audio94045.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      } else if ("com.DraleRo.OumKalthoum.Audio94045.PlaylistManager.broadcast.ERROR".equals(action)) {
         String statusName = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
         if (statusName != null) {
            // The status is an enum name. Only ERROR_EXPANDING acts, hiding the spinner, and a
            // null status is ignored.
            PlaylistStatus status = PlaylistStatus.valueOf(statusName);
            switch (status) {
            case ERROR_EXPANDING:
               activity.hideProgressIndicator();
               break;
            default:
               break;
            }
         }
      }
   }
   
}
