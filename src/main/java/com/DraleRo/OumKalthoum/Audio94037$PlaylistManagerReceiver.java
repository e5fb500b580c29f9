/*
 * Applies the results of Audio94037_PlaylistManager to its activity. LOADED and EXPANDED both take
 * the manager's current playlist, replace its modes with the saved ones, sync it into the service,
 * and refresh the list and indicators. LOADED also saves the playlist and refreshes the seek bar,
 * and EXPANDED also hides the refresh progress. NOT_LOADED starts an expansion, whose result comes
 * back as EXPANDED or as an ERROR carrying a PlaylistStatus. The playlist is read from the
 * manager's static getter, never from the intent.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists delivered by the manager. A failed load falls back to expansion, and an expand
 * error only hides the progress.
 */
public class Audio94037$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio94037 activity;

    public Audio94037$PlaylistManagerReceiver(Audio94037 activity) {
        this.activity = activity;
    }

    @Override public void onReceive(Context context, Intent intent) {
        // Starts true and is cleared when the service is absent or holds a different playlist. It
        // decides whether the service is also handed the new playlist directly.
        boolean isPlaying = true;
        String action = intent.getAction();

        if ("com.DraleRo.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Hand the new playlist to the service only if the service has no
            // playlist or is using this activity's one.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                isPlaying = false;
            }
            // The saved repeat mode and play order override whatever the loaded playlist carries.
            RepeatMode savedRepeatMode = activity.getRepeatMode();
            PlayOrder savedPlaylistMode = activity.getPlaylistMode();

            // A null result leaves the activity's current playlist and all views unchanged.
            Playlist p = Audio94037_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                activity.playlist = p;

                activity.playlist.setRepeatMode(savedRepeatMode);
                activity.playlist.setPlayOrder(savedPlaylistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateModeIndicators();
                // The loaded playlist is saved straight back once the saved modes are applied.
                activity.savePlaylist();

                if (isPlaying) {
                    // This runs after syncServicePlaylist, so when isPlaying is true the service
                    // ends up holding the new playlist even if that method returned early.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateSeekBar();
                // updateSeekBar does not start the blink, so a paused track has it started here.
                if (activity.audioService != null && activity.isPlayingCurrentPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    activity.blinkCurrentTime();
                }
            }
        } else if ("com.DraleRo.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // The playlist is rebuilt from resources, and the outcome arrives later as
            // PLAYLIST_EXPANDED or as ERROR with a PlaylistStatus.
            activity.expandPlaylist();
        } else if ("com.DraleRo.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // Hand the new playlist to the service only if the service has no
            // playlist or is using this activity's one.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                isPlaying = false;
            }

            RepeatMode savedRepeatMode = activity.getRepeatMode();
            PlayOrder savedPlaylistMode = activity.getPlaylistMode();

            Playlist p = Audio94037_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                activity.playlist = p;

                activity.playlist.setRepeatMode(savedRepeatMode);
                activity.playlist.setPlayOrder(savedPlaylistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateModeIndicators();

                if (isPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Stop any indeterminate progress bar.
            activity.hideRefreshProgress();
        } else if ("com.DraleRo.OumKalthoum.Audio94037.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.DraleRo.OumKalthoum.Audio94037.PlaylistManager.broadcast.ERROR".equals(action)) {

            // STATUS must name a PlaylistStatus constant, and only ERROR_EXPANDING has an effect.
            String type = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
            if (type != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(type);
                switch (status) {
                case ERROR_EXPANDING:

                    // Stop the indeterminate progress bar and leave the current
                    // playlist showing.
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
