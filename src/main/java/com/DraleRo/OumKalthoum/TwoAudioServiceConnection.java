package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class TwoAudioServiceConnection implements ServiceConnection {
  final Audio94049 activity;

  TwoAudioServiceConnection(Audio94049 activity) { this.activity = activity; }

  @Override
  public void onServiceConnected(ComponentName className, IBinder rawBinder) {
    // Assumes the binder is a ServiceBinder whose service is an AudioService. Any other binder
    // fails the cast.
    activity.audioService = (AudioService)((ServiceBinder) rawBinder).getService();
    activity.isBound = true;
    activity.updateSeekBar();

    // A paused service starts the time blink, as a Paused broadcast does.
    if (activity.audioService.getState() == PlayerState.Paused)
      activity.progressTimer.start();

    // If the current playlist is playing, refresh if needed
    if (activity.playlist != null && activity.audioService != null) {
      Playlist externalPlaylist = activity.audioService.getPlaylist();
      // A null or empty service playlist is treated as nothing loaded, so ours is handed over.
      // Otherwise the service's list wins when the two differ.
      if (externalPlaylist != null && externalPlaylist.size() != 0) {
        // Adopt the service's playlist if it differs from ours
        if (activity.playlist.isCopyOf(externalPlaylist)) {
          activity.playlist = externalPlaylist;
          activity.audioService.refresh();
          activity.audioService.setAutoPlay(Audio94049.autoPlayEnabled);

          // The adapter is repointed so the list shows the adopted playlist rather than the old
          // one.
          PlaylistAdapter playlistAdapter = (PlaylistAdapter)activity.getListAdapter();
          if (playlistAdapter != null)
            playlistAdapter.setPlaylist(externalPlaylist);
        }
      } else {
        // Hand the current playlist to the service
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.refresh();
        activity.audioService.setAutoPlay(Audio94049.autoPlayEnabled);
      }
      // Auto-play runs only while firstLoad is set, and finishFirstLoad follows it.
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
    // Only the flag is cleared. audioService still holds its last reference.
    activity.isBound = false;
  }
}
