/*
 * Handles the playlist manager's broadcasts for the Audio94047 screen. On a load or expand result
 * it takes the manager's current playlist and reapplies the repeat and shuffle modes stored in
 * preferences. It then syncs the list with the audio service, refreshes the list and mode
 * indicators, and hands it to the service again when the service held this list or none. A failed
 * load falls back to an expand request, and an expand result or expand error hides the refresh
 * spinner.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94047$PlaylistManagerReceiver extends BroadcastReceiver {
  public Audio94047$PlaylistManagerReceiver(Audio94047 activity) {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
          
    if ("com.DraleRo.OumKalthoum.Audio94047.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Computed before the activity's playlist is replaced, because isSamePlaylist has to compare
      // against the list the screen showed until now; with no service bound it is false.
      boolean restartTrack =
        ((activity.audioService != null) &&
         ((activity.audioService.getPlaylist() == null) ||
          activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) ? true : false;
      // The loaded list carries its own modes, so the values the user last chose, read from
      // preferences, are applied over them.
      RepeatMode repeat = activity.getRepeatMode();
      PlayOrder mode = activity.getShuffleMode();
      Playlist newPlaylist = Audio94047_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(repeat);
        activity.playlist.setPlayOrder(mode);
        // sync the newly loaded list with any current playlist state
        activity.syncServicePlaylist(activity.playlist);

        activity.updateListAdapter(activity.getListView());
        activity.updateModeIndicators();
        
        // write the playlist back out
        activity.savePlaylist();
        
        // By this point the list has been written back through savePlaylist; only when
        // restartTrack held is it handed to the service again and refreshed.
        if (activity.audioService != null) {
          if (restartTrack) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refresh();
          }
        }
        
        activity.updateSeekBar();
        // After a reload while paused, the current time starts blinking again, as it would after a
        // Paused broadcast.
        if ((activity.audioService != null) && activity.isPlayingPlaylist()) {
          if (activity.audioService.getState() == PlayerState.Paused) {
            activity.blinkCurrentTime();
          }
        }
      }
    } else if ("com.DraleRo.OumKalthoum.Audio94047.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // No saved list was usable, so the list is rebuilt from the resource arrays through an
      // expand request.
      activity.expandPlaylist();
    } else if ("com.DraleRo.OumKalthoum.Audio94047.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      boolean restartTrack =
        ((activity.audioService != null) &&
         ((activity.audioService.getPlaylist() == null) ||
          activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) ? true: false;
      RepeatMode repeat = activity.getRepeatMode();
      PlayOrder mode = activity.getShuffleMode();
      Playlist newPlaylist = Audio94047_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(repeat);
        activity.playlist.setPlayOrder(mode);
        // sync the newly expanded list with any current playlist state
        activity.syncServicePlaylist(activity.playlist);
        
        // show the refreshed list.
        activity.updateListAdapter(activity.getListView());
        activity.updateModeIndicators();
        
        if (activity.audioService != null) {
          if (restartTrack) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refresh();
          }
        }
      }
      // Runs whether or not the manager supplied a playlist, so the spinner started by
      // expandPlaylist is cleared in both cases.
      activity.hideRefreshProgress();
    } else if ("com.DraleRo.OumKalthoum.Audio94047.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    } else if ("com.DraleRo.OumKalthoum.Audio94047.PlaylistManager.broadcast.ERROR".equals(action)) {
      String statusStr =
          intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
      if (statusStr != null) {
        // valueOf throws IllegalArgumentException for a status name it doesn't know.
        PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
        switch (status) {
        // Only an expand error stops the spinner; other error statuses leave the screen as it is.
        case ERROR_EXPANDING:
          activity.hideRefreshProgress();
          break;
        
        default:
          break;
        }
      }
    }
  }
  
  final Audio94047 activity;
}
