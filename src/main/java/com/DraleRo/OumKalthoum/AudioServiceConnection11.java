/*
 * Binds the player activity to the audio service. On connect it stores the service, marks it
 * bound, refreshes the seek bar and mode indicators, and reconciles playlists. If the service
 * already holds tracks in the same order, the service's playlist object becomes the activity's and
 * is handed to the list adapter. If the service's playlist is empty or absent, the activity's own
 * playlist is pushed into the service. If it holds different tracks, neither side changes. On
 * disconnect only the bound flag is cleared, and audioService keeps its last reference.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection11
  implements ServiceConnection
{
  final Audio94058 activity;
  
  AudioServiceConnection11(Audio94058 paramAudio94058)
  {
    this.activity = paramAudio94058;
  }
  
  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder is cast to ServiceBinder, so a binder of any other type throws ClassCastException
    // here.
    this.activity.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.activity.serviceBound = true;
    this.activity.updateSeekBar();
    // A paused service starts the time blink, as a Paused broadcast does.
    if (this.activity.audioService.getState() == PlayerState.Paused) {
      this.activity.blinkCurrentTime();
    }
    // Reconciliation is skipped entirely while the activity has no playlist.
    if ((this.activity.playlist != null) && (this.activity.audioService != null))
    {
      Playlist localPlaylist = this.activity.audioService.getPlaylist();
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        // Take over the service's playlist when it holds the same tracks
        if (this.activity.playlist.hasSameOrder(localPlaylist))
        {
          this.activity.playlist = localPlaylist;
          this.activity.audioService.refresh();
          this.activity.audioService.setAutoPlay(Audio94058.autoPlayEnabled);
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
          if (localPlaylistAdapter != null) {
            localPlaylistAdapter.setPlaylist(localPlaylist);
          }
        }
      }
      else
      {
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.refresh();
        this.activity.audioService.setAutoPlay(Audio94058.autoPlayEnabled);
      }
      // The list adapter is rebuilt only on the first connect after firstLoad was set.
      if (this.activity.firstLoad)
      {
        this.activity.refreshListAdapter(this.activity.getListView());
        this.activity.firstLoad = false;
      }
    }
    this.activity.updateModeIndicators();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.activity.serviceBound = false;
  }
}
