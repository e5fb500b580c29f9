/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist is
 * taken from the manager's shared current playlist, given the repeat and shuffle modes stored in
 * preferences, synced into the audio service, shown in the list and reflected in the mode
 * indicators. A loaded one is also saved back and refreshes the seek bar and blinking state. A
 * not-loaded result starts an expansion, and the expanded or ERROR_EXPANDING result hides the
 * progress indicator.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94043$PlaylistManagerReceiver
extends BroadcastReceiver {
    final Audio94043 activity;

    public Audio94043$PlaylistManagerReceiver(Audio94043 audio94043) {
        this.activity = audio94043;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays true only when the service exists and either has no playlist or already holds the
        // activity's current one; then the new playlist is also pushed to it below.
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.DraleRo.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Checked before the activity's playlist is replaced, so it compares with the previous
            // one. Because && binds tighter than ||, a null service always clears the flag, which
            // keeps the later service calls off a null reference.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getShuffleMode();
            // The manager keeps its result in a static shared slot; null means nothing was
            // produced and the broadcast changes nothing.
            Playlist playlist = Audio94043_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                Audio94043.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio94043.refreshListView(this.activity, this.activity.getListView());
                Audio94043.updateIndicators(this.activity);
                // Only the loaded case saves here; expandPlaylist already asks the manager to save
                // after expanding.
                this.activity.savePlaylist();
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Audio94043.isStatusLoggingEnabled();
                this.activity.updateSeekBar();
                Audio94043.isPositionLoggingEnabled();
                // Resumes the blinking time when the service has this playlist paused.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist()
                        && this.activity.audioService.getState() == PlayerState.Paused) {
                    Audio94043.startBlinking(this.activity);
                }
                Audio94043.isCacheLoggingEnabled();
            }
        } else if ("com.DraleRo.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no stored playlist, the tracks are built from the resource arrays through an
            // expansion request.
            this.activity.expandPlaylist();
        } else if ("com.DraleRo.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getShuffleMode();
            Playlist playlist = Audio94043_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                Audio94043.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio94043.refreshListView(this.activity, this.activity.getListView());
                Audio94043.updateIndicators(this.activity);
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Audio94043.isCacheLoggingEnabled();
            }
            // Runs whether or not a playlist arrived, so the refresh spinner always stops once
            // expansion ends.
            this.activity.hideProgress();
        } else if (!"com.DraleRo.OumKalthoum.Audio94043.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.DraleRo.OumKalthoum.Audio94043.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only the manager's ERROR action gets here; PLAYLIST_SAVED needs nothing. The status
            // must be a PlaylistStatus constant name, and only ERROR_EXPANDING clears the progress
            // indicator.
            String status = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
            if (status != null) {
                switch (PlaylistStatus.valueOf(status)) {
                    case ERROR_EXPANDING: {
                        this.activity.hideProgress();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
