/*
 * Reacts to the playlist manager's broadcasts for the activity. A loaded or expanded playlist
 * replaces the activity's list, keeps the user's saved shuffle and repeat choices, is synced with
 * the playback service and is redrawn. A failed load leads to an expansion, and an expansion error
 * hides the progress spinner. The new list is read from Audio95487_PlaylistManager's static
 * current playlist rather than from the intent.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

  /**
   * Local intent receiver for playlistManager messages.
   */
  public class Audio95487$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio95487 activity;

    public Audio95487$PlaylistManagerReceiver(Audio95487 activity) {
      super();
      this.activity = activity;
    }

    /*
     * (non-Javadoc)
     *
     * @see BroadcastReceiver#onReceive(Context, Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.DraleRo.OumKalthoum.Audio95487.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Worked out before the playlist field is replaced: the service is handed the new list
        // only if it had none or was on the old list.
        final boolean isAudioServiceItem = (activity.audioService != null
                 && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
        // The modes come from preferences, not from the loaded list, so the user's latest choice
        // overrides whatever was stored with the list.
        final RepeatMode repeatMode = activity.getRepeatMode();
        final PlayOrder playOrder = activity.getShuffleMode();
        Playlist newList = Audio95487_PlaylistManager.getCurrentPlaylist();
        if (newList != null) {
          activity.playlist = newList;
          activity.playlist.setRepeatMode(repeatMode);
          activity.playlist.setPlayOrder(playOrder);
          activity.syncPlaylist(activity.playlist);
          // initialize the view adapter
          activity.refreshList(activity.getListView());
          activity.updateShuffleIndicator(activity.getShuffleMode());
          activity.updateRepeatIndicator(activity.getRepeatMode());
          // Only the loaded path saves at once; the expanded path skips it because the expansion
          // request already asks the manager to save after expanding.
          activity.savePlaylist();
          if (isAudioServiceItem) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refresh();
          }
          activity.updateSeekBar();
          // If the service is paused on this playlist, its time blinks after the refresh.
          if (activity.audioService != null && activity.isPlayingThisPlaylist()
                   && activity.audioService.getState() == PlayerState.Paused) {
            if (activity.progressTimer != null) {
              activity.progressTimer.start();
            }
          }
        }
      } else if ("com.DraleRo.OumKalthoum.Audio95487.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // When no saved list could be loaded, the list is rebuilt from the track resources
        // instead.
        activity.expandPlaylist();
      } else if ("com.DraleRo.OumKalthoum.Audio95487.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        boolean isAudioServiceItem = (activity.audioService != null
                 && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
        RepeatMode repeatMode = activity.getRepeatMode();
        PlayOrder playOrder = activity.getShuffleMode();
        Playlist newList = Audio95487_PlaylistManager.getCurrentPlaylist();
        if (newList != null) {
          activity.playlist = newList;
          activity.playlist.setRepeatMode(repeatMode);
          activity.playlist.setPlayOrder(playOrder);
          activity.syncPlaylist(activity.playlist);
          // initialize the view adapter
          activity.refreshList(activity.getListView());
          activity.updateShuffleIndicator(activity.getShuffleMode());
          activity.updateRepeatIndicator(activity.getRepeatMode());
          if (isAudioServiceItem) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refresh();
          }
        }
        // The spinner is hidden even when the manager returns no playlist, so an empty result does
        // not leave it running.
        activity.hideProgressAction();
      } else if (!"com.DraleRo.OumKalthoum.Audio95487.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                 && "com.DraleRo.OumKalthoum.Audio95487.PlaylistManager.broadcast.ERROR".equals(action)) {
        // PLAYLIST_SAVED is ignored; for ERROR only the ERROR_EXPANDING status stops the spinner,
        // and a status name with no matching constant makes valueOf throw.
        final String statusName = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
        if (statusName != null) {
          PlaylistStatus status = PlaylistStatus.valueOf(statusName);
          switch (status) {
            case ERROR_EXPANDING:
              activity.hideProgressAction();
              break;
            default:
              break;
          }
        }
      }
    }
  }
