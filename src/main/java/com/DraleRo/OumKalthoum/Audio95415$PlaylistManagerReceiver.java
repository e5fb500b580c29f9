/*
 * Applies the playlist manager's results to the owning Audio95415. A loaded or expanded playlist
 * is taken from the manager's static getter and given the stored repeat and shuffle modes. It is
 * then handed to the service through syncServicePlaylist and drawn into the list. A failed load
 * triggers an expansion, and an expansion result or expansion error hides the refresh spinner.
 * PLAYLIST_SAVED and any other status change nothing.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for playlist manager results. It installs the loaded or expanded playlist
 * and syncs the service.
 */
public class Audio95415$PlaylistManagerReceiver extends BroadcastReceiver {
  final Audio95415 activity;

  public Audio95415$PlaylistManagerReceiver(Audio95415 audio) {
    this.activity = audio;
  }

  /**
   * Null or unknown names give null, so an unexpected status is ignored.
   */
  private static PlaylistStatus parsePlaylistStatus(String status) {
    if (status == null) {
      return null;
    }
    try {
      return PlaylistStatus.valueOf(status);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Decides whether the service is also given the new playlist directly and refreshed, in
    // addition to syncServicePlaylist.
    boolean updateService = true;
    String action = intent.getAction();
    if ("com.DraleRo.OumKalthoum.Audio95415.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Decided against the previous local playlist, before it is replaced below. A service
      // playing a different source keeps its playlist.
      if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
          && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
        // Example: with no bound service the flag is false. A bound service without a playlist
        // keeps it true, and a service playing another source makes it false.
        updateService = false;
      }
      // Read before the swap. Both modes come from the shared preferences first, so the new
      // playlist takes the stored modes whatever it arrived with.
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlayOrder playOrder = this.activity.getShuffleMode();
      // A null result leaves the activity's playlist and list untouched.
      Playlist playlist = Audio95415_PlaylistManager.getCurrentPlaylist();
      if (playlist != null) {
        this.activity.playlist = playlist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayOrder(playOrder);
        // syncServicePlaylist replaces a differing service playlist only when the sources match,
        // and it keeps the service's current track where it can.
        this.activity.syncServicePlaylist(this.activity.playlist);
        this.activity.updateList(this.activity.getListView());
        this.activity.updateIndicators();
        // Saved again after loading, with the current repeat and shuffle modes applied.
        this.activity.savePlaylist();
        if (updateService) {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
        // Brings the seek bar up to the service state. A paused playback of this playlist starts
        // the time blinking again.
        this.activity.updateSeekBar();
        if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist()
            && this.activity.audioService.getState() == PlayerState.Paused) {
          this.activity.startTimeBlinking();
        }
      }
    } else if ("com.DraleRo.OumKalthoum.Audio95415.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // When no saved playlist could be loaded, it is expanded from the resources instead.
      this.activity.expandPlaylist();
    } else if ("com.DraleRo.OumKalthoum.Audio95415.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      // Same rule as for PLAYLIST_LOADED. Unlike that branch, the playlist is not saved here and
      // the seek bar is not refreshed.
      if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
          && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
        updateService = false;
      }
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlayOrder playOrder = this.activity.getShuffleMode();
      Playlist playlist = Audio95415_PlaylistManager.getCurrentPlaylist();
      if (playlist != null) {
        this.activity.playlist = playlist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayOrder(playOrder);
        this.activity.syncServicePlaylist(this.activity.playlist);
        this.activity.updateList(this.activity.getListView());
        this.activity.updateIndicators();
        if (updateService) {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
      }
      // The spinner is hidden even when no playlist came back.
      this.activity.hideProgress();
    } else if (!"com.DraleRo.OumKalthoum.Audio95415.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "com.DraleRo.OumKalthoum.Audio95415.PlaylistManager.broadcast.ERROR".equals(action)) {
      //error receipt
      String errorStatus = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
      // Only the STATUS extra is read. A missing or unknown status does nothing.
      PlaylistStatus playlistStatus = parsePlaylistStatus(errorStatus);
      if (playlistStatus != null) {
        switch (playlistStatus) {
          // Only expansion errors hide the spinner.
          case ERROR_EXPANDING:
            this.activity.hideProgress();
            break;
          default:
            break;
        }
      }
    }
  }
}
