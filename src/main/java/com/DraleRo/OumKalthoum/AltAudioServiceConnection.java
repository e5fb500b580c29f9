/*
 * Connects the Audio95419 activity to the playback service and brings their playlists in line. On
 * connect it stores the service, marks it bound, refreshes the seek bar and starts blinking if
 * playback is paused. It then either pushes the activity's playlist into an empty service, or
 * adopts the service's playlist when it is a copy. Disconnect only clears serviceBound and leaves
 * audioService set.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltAudioServiceConnection implements ServiceConnection {
  final Audio95419 audio;
  
  AltAudioServiceConnection(Audio95419 paramAudio95419) {
    this.audio = paramAudio95419;
  }
  
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
    // The binder must be a ServiceBinder whose service is an AudioService; any other binder throws
    // ClassCastException here.
    this.audio.audioService = (AudioService)((ServiceBinder)paramIBinder).getService();
    this.audio.serviceBound = true;
    this.audio.refreshSeekBar();
    if (this.audio.audioService.getState() == PlayerState.Paused)
      this.audio.startBlinking(); 
    if (this.audio.playlist != null && this.audio.audioService != null) {
      Playlist playlist = this.audio.audioService.getPlaylist();
      if (playlist == null || playlist.size() == 0) {
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.refresh();
        this.audio.audioService.setAutoPlay(Audio95419.autoPlayEnabled);
      } else if (this.audio.playlist.isCopyOf(playlist)) {
        // From here the activity and the adapter hold the service's own playlist object rather
        // than a separate copy.
        this.audio.playlist = playlist;
        this.audio.audioService.refresh();
        this.audio.audioService.setAutoPlay(Audio95419.autoPlayEnabled);
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
        if (playlistAdapter != null)
          playlistAdapter.setPlaylist(playlist); 
      } 
      // The list, with its auto-play rule, is set up only while initialSetup is set.
      if (this.audio.initialSetup) {
        this.audio.updateList(this.audio.getListView());
        this.audio.initialSetup = false;
      } 
    } 
    this.audio.updateIndicators();
  }
  
  public final void onServiceDisconnected(ComponentName paramComponentName) {
    this.audio.serviceBound = false;
  }
}
