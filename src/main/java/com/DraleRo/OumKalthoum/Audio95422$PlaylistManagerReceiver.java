/*
 * Applies Audio95422_PlaylistManager results to the Audio95422 screen. The manager hands over a
 * playlist through its static current-playlist slot and then broadcasts, and onReceive reads that
 * slot when it handles the broadcast. A loaded or expanded playlist replaces the activity's
 * playlist and gets the stored repeat and order modes. The service is then synced and the list and
 * indicators are redrawn. A failed load starts an expansion, and both the end of an expansion and
 * an expansion error hide the refresh progress action.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95422$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Audio95422 activity;

  public Audio95422$PlaylistManagerReceiver(Audio95422 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    boolean attachToService = true;
    String action = intent.getAction();
    if ("com.DraleRo.OumKalthoum.Audio95422.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // attachToService is worked out before activity.playlist is replaced, so the comparison uses
      // the playlist the screen showed before. It becomes false when there is no service, or when
      // the service holds a non-null playlist that is not the same playlist.
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))))
        attachToService = false;
      // The modes come from preferences rather than from the loaded playlist, so the user's
      // current shuffle and repeat choice overrides whatever modes were stored with it.
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlayOrder playOrder = this.activity.getPlaylistMode();
      Playlist loadedPlaylist = Audio95422_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null)
      {
        this.activity.playlist = loadedPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayOrder(playOrder);
        this.activity.syncServicePlaylist(this.activity.playlist);
        this.activity.refreshList(this.activity.getListView());
        this.activity.updateModeIndicators();
        // Only a loaded playlist is saved again here, because an expansion asks the manager to
        // save through its SAVE_AFTER_EXPANDING extra.
        this.activity.savePlaylist();
        if (attachToService)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
        this.activity.updateSeekBar();
        // If the service is paused on this playlist, the loading indicator is started again, as
        // the Paused state broadcast would do.
        if ((this.activity.audioService != null) && (this.activity.isPlayingThisPlaylist()) && (this.activity.audioService.getState() == PlayerState.Paused))
          this.activity.startLoadingIndicator();
      }
    }
    else if ("com.DraleRo.OumKalthoum.Audio95422.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // A playlist that could not be loaded is rebuilt from the resource arrays, and the result
      // arrives later as PLAYLIST_EXPANDED.
      this.activity.expandPlaylist();
    }
    else if ("com.DraleRo.OumKalthoum.Audio95422.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))))
        attachToService = false;
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlayOrder playOrder = this.activity.getPlaylistMode();
      Playlist expandedPlaylist = Audio95422_PlaylistManager.getCurrentPlaylist();
      if (expandedPlaylist != null)
      {
        this.activity.playlist = expandedPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayOrder(playOrder);
        this.activity.syncServicePlaylist(this.activity.playlist);
        this.activity.refreshList(this.activity.getListView());
        this.activity.updateModeIndicators();
        if (attachToService)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
      }
      // The progress action is hidden even when the slot held no playlist, so the refresh spinner
      // does not stay on.
      this.activity.hideProgressAction();
    }
    else if ((!"com.DraleRo.OumKalthoum.Audio95422.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) && ("com.DraleRo.OumKalthoum.Audio95422.PlaylistManager.broadcast.ERROR".equals(action)))
    {
      String status = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
      if (status != null)
      {
        switch (PlaylistStatus.valueOf(status))
        {
        case ERROR_EXPANDING:
          this.activity.hideProgressAction();
          break;
        default:
          break;
        }
      }
    }
  }
}
