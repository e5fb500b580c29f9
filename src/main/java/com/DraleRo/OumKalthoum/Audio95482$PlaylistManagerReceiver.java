/*
 * Applies results from the playlist manager service to the activity. A loaded or expanded playlist
 * replaces the activity's list, takes the stored shuffle and repeat modes and is handed to the
 * player service; a list that could not be loaded triggers an expansion from resources; an
 * expansion error clears the progress indicator. The playlist itself travels through the manager's
 * static current-playlist slot, not through the intent.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95482$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio95482 activity;

    public Audio95482$PlaylistManagerReceiver(Audio95482 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays true only when the service exists and either has no playlist or already holds this
        // activity's list, since && binds tighter than ||. The test runs before the activity's
        // playlist is replaced, so it compares against the previous list.
        boolean attachToService = true;
        String action = intent.getAction();
        if ("com.DraleRo.OumKalthoum.Audio95482.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                attachToService = false;
            }
            // Modes are read from preferences so the new list keeps the user's current shuffle and
            // repeat choices.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getShuffleMode();
            Playlist loaded = Audio95482_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                this.activity.playlist = loaded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.bindListAdapter(this.activity.getListView());
                this.activity.updateModeIndicators();
                // Only the load path saves here; the expansion request asks for saving through its
                // own intent extra.
                this.activity.savePlaylist();
                if (attachToService) {
                    // audioService cannot be null here, because attachToService is set to false
                    // whenever it is null.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.updatePlaybackUi();
                // A paused player gets the ticker restarted, since updatePlaybackUi does not start
                // it.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist()
                        && this.activity.audioService.getState() == PlayerState.Paused) {
                    this.activity.startProgressTicker();
                }
            }
        } else if ("com.DraleRo.OumKalthoum.Audio95482.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved list could be loaded, so the manager is asked to build one from the bundled
            // resource arrays.
            this.activity.expandPlaylist();
        } else if ("com.DraleRo.OumKalthoum.Audio95482.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                attachToService = false;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getShuffleMode();
            Playlist expanded = Audio95482_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                this.activity.playlist = expanded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.bindListAdapter(this.activity.getListView());
                this.activity.updateModeIndicators();
                if (attachToService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }
            // Runs even when no playlist came back, so the progress started by expandPlaylist is
            // always cleared.
            this.activity.hideProgressIndicator();
        } else if (!"com.DraleRo.OumKalthoum.Audio95482.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.DraleRo.OumKalthoum.Audio95482.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusExtra = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
            if (statusExtra != null) {
                // The status must name a PlaylistStatus constant or valueOf throws; of all
                // statuses only ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusExtra);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideProgressIndicator();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
