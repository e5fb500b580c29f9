package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ThreeAudioServiceConnection implements ServiceConnection {
  final Audio94050 activity;

  ThreeAudioServiceConnection(Audio94050 activity) { this.activity = activity; }

  @Override
  public void onServiceConnected(ComponentName className, IBinder rawBinder) {
    // The binder must be a ServiceBinder holding an AudioService, or the cast fails.
    activity.audioService = (AudioService)((ServiceBinder) rawBinder).getService();
    activity.serviceConnected = true;
    activity.updateSeekBar();

    // A paused service starts the time blink, as a Paused broadcast does.
    if (activity.audioService.getState() == PlayerState.Paused)
      activity.progressTimer.start();

    // If the current playlist is playing, refresh if needed
    if (activity.playlist != null && activity.audioService != null) {
      Playlist externalPlaylist = activity.audioService.getPlaylist();
      // If the service has no usable playlist, ours is given to it. If it has one that differs,
      // this screen adopts it.
      if (externalPlaylist != null && externalPlaylist.size() != 0) {
        // Adopt the service's playlist if it differs from ours
        if (activity.playlist.isCopyOf(externalPlaylist)) {
          activity.playlist = externalPlaylist;
          activity.audioService.refresh();
          activity.audioService.setAutoPlay(Audio94050.autoPlayEnabled);

          // Points the adapter at the adopted list so rows match the service.
          PlaylistAdapter playlistAdapter = (PlaylistAdapter)activity.getListAdapter();
          if (playlistAdapter != null)
            playlistAdapter.setPlaylist(externalPlaylist);
        }
      } else {
        // Hand the current playlist to the service
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.refresh();
        activity.audioService.setAutoPlay(Audio94050.autoPlayEnabled);
      }
      // Auto-play happens only while firstLoad is set, and firstLoad is cleared after it.
      if (activity.firstLoad) {
        // Check for auto-play
        activity.refreshList(activity.getListView());
        activity.firstLoad = false;
      }
    }

    activity.updateShuffleIndicator(activity.getShuffleMode());
    activity.updateRepeatIndicator(activity.getRepeatMode());
  }

  @Override
  public void onServiceDisconnected(ComponentName className) {
    // Only the connected flag resets. The service reference is left as it was.
    activity.serviceConnected = false;
  }
}
