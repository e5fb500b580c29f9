/*
 * Reacts to playlist-manager broadcasts by taking over the playlist that the manager publishes
 * through its static current-playlist holder. On a load or an expansion, the activity's stored
 * repeat and shuffle modes are reapplied, the playlist is attached to the playback service, and
 * the list and indicators are redrawn. A loaded playlist is also sent back to be saved. A failed
 * load starts an expansion, and an expansion result or expansion error clears the refresh spinner.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94053$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio94053 activity;

    public Audio94053$PlaylistManagerReceiver(Audio94053 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.DraleRo.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Must be computed before activity.playlist is replaced. It is true when the service
            // exists and either has no playlist yet or holds the same playlist as the old one; in
            // that case the service is moved onto the new list below.
            boolean isPlaying = (activity.playbackService != null &&
                    (activity.playbackService.getPlaylist() == null ||
                            (activity.playbackService.getPlaylist().isSamePlaylist(activity.playlist))));

            Playlist tempList;

            // Modes come from the activity's preferences, so they override any modes the loaded
            // playlist carries.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playMode = activity.getShuffleMode();
            tempList = Audio94053_PlaylistManager.getCurrentPlaylist();
            // A null playlist from the manager leaves the activity and the service unchanged.
            if (tempList != null) {
                activity.playlist = tempList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playMode);
                this.activity.attachPlaylistToService(activity.playlist);
                this.activity.updateList(activity.getListView());
                this.activity.updateShuffleIndicator(activity.getShuffleMode());
                this.activity.updateRepeatIndicator(activity.getRepeatMode());

                // The loaded list, with the reapplied modes, goes back to the manager to be saved.
                this.activity.savePlaylist();

                // Forces the service onto the new list whenever it was following the old one or
                // had none.
                if (isPlaying) {
                    activity.playbackService.setPlaylist(activity.playlist);
                    activity.playbackService.refresh();
                }

                this.activity.updateSeekBar();
                // Paused playback of this playlist restarts the time blink, because updateSeekBar
                // never starts it.
                if (activity.playbackService != null &&
                		activity.isPlayingPlaylist() && activity.playbackService.getState() == PlayerState.Paused) {
                    activity.startProgressBlink();
                }
            }
        } else if ("com.DraleRo.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When the load fails, the playlist is rebuilt from resources through the manager.
            activity.expandPlaylist();
        } else if ("com.DraleRo.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same check as for a load, taken before the expanded playlist replaces the current
            // one.
            boolean isPlaying = (activity.playbackService != null &&
                    (activity.playbackService
                            .getPlaylist() == null || (activity.playbackService
                                    .getPlaylist().isSamePlaylist(activity.playlist))));

            Playlist tempList;

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playMode = activity.getShuffleMode();
            tempList = Audio94053_PlaylistManager.getCurrentPlaylist();
            if (tempList != null) {
                activity.playlist = tempList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playMode);
                this.activity.attachPlaylistToService(activity.playlist);
                this.activity.updateList(activity.getListView());
                this.activity.updateShuffleIndicator(activity.getShuffleMode());
                this.activity.updateRepeatIndicator(activity.getRepeatMode());

                // There is no save step here, because expandPlaylist already asks the manager to
                // save after expanding.
                if (isPlaying) {
                    activity.playbackService.setPlaylist(activity.playlist);
                    activity.playbackService.refresh();
                }
            }

            // The spinner is hidden even when the manager returned no playlist.
            activity.hideRefreshProgress();
        } else if (!"com.DraleRo.OumKalthoum.Audio94053.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.DraleRo.OumKalthoum.Audio94053.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches this point, and PLAYLIST_SAVED needs no handling. The status
            // extra is parsed by enum name, with unknown or missing names ignored. Only
            // ERROR_EXPANDING hides the spinner.
            String status = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
            PlaylistStatus psi = null;
            if (status != null) {
                try {
                    psi = PlaylistStatus.valueOf(status);
                } catch (IllegalArgumentException e) {
                    psi = null;
                }
            }
            if (psi != null) {
                switch (psi) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
