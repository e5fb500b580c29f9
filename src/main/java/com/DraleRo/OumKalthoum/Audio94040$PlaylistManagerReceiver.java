/*
 * Applies the playlist manager's replies to the activity. A loaded or expanded playlist takes on
 * the stored repeat and shuffle modes, replaces the activity's playlist, is attached to the audio
 * service and is shown in the list. A loaded one is also saved back. When no saved playlist could
 * be loaded, it starts an expansion, whose reply arrives later as PLAYLIST_EXPANDED or ERROR; both
 * of those hide the refresh spinner.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94040$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Audio94040 activity;

  public Audio94040$PlaylistManagerReceiver(Audio94040 activity)
  {
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.DraleRo.OumKalthoum.Audio94040.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // Computed before the playlist is replaced, so it compares against the old one; a service
      // with no playlist counts as a match.
      boolean isPlayingThisPlaylist = (this.activity.audioService != null) && (((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))));
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlayOrder playOrder = this.activity.getShuffleMode();
      // The playlist travels through the manager's static slot, not the intent; null leaves the
      // activity unchanged.
      Playlist newPlaylist = Audio94040_PlaylistManager.getPlaylist();
      if (newPlaylist != null) {
        newPlaylist.setRepeatMode(repeatMode);
        newPlaylist.setPlayOrder(playOrder);
        this.activity.playlist = newPlaylist;
        this.activity.attachPlaylistToService(this.activity.playlist);
        this.activity.updateListAdapter(this.activity.getListView());
        this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());

        this.activity.savePlaylist();
        // Sets the playlist on the service again only when the service was on this screen's
        // playlist before the swap.
        if (isPlayingThisPlaylist) {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
        this.activity.updatePlaybackUi();

        // A paused session restarts the blink, which the audio receiver otherwise starts only on a
        // pause broadcast.
        if ((this.activity.audioService != null) && (this.activity.isPlayingThisPlaylist()) && 
          (this.activity.audioService.getState() == PlayerState.Paused) && 
          (this.activity.controlsHelper != null)) {
          this.activity.controlsHelper.start();
        }
      }

    }
    else if ("com.DraleRo.OumKalthoum.Audio94040.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // With no saved playlist, expansion from the resource arrays is requested instead, which
      // also shows the spinner.
      this.activity.expandPlaylist(); } else if ("com.DraleRo.OumKalthoum.Audio94040.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      boolean isPlayingThisPlaylist = (this.activity.audioService != null) && (((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))));
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlayOrder playOrder = this.activity.getShuffleMode();
      Playlist newPlaylist = Audio94040_PlaylistManager.getPlaylist();
      if (newPlaylist != null) {
        newPlaylist.setRepeatMode(repeatMode);
        newPlaylist.setPlayOrder(playOrder);
        this.activity.playlist = newPlaylist;
        this.activity.attachPlaylistToService(this.activity.playlist);
        this.activity.updateListAdapter(this.activity.getListView());
        this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
        
        if (isPlayingThisPlaylist) {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
      }
      
      // Runs whether or not a playlist arrived.
      this.activity.hideRefreshProgress();
    }
    else if ("com.DraleRo.OumKalthoum.Audio94040.PlaylistManager.broadcast.ERROR".equals(action)) {
      String statusName = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
      if (statusName != null) {
        // An unknown status name makes valueOf throw; only ERROR_EXPANDING has an effect here.
        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        switch (status) {
          case ERROR_EXPANDING:
          	this.activity.hideRefreshProgress();
            break;
        }
      }
    }
  }
}
