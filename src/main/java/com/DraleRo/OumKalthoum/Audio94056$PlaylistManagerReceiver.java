/*
 * Applies playlist manager results to the activity. When a saved playlist has been loaded or a
 * fresh one expanded, it takes the playlist held statically by Audio94056_PlaylistManager and
 * reapplies the repeat and shuffle modes saved in preferences. It then hands that playlist to the
 * audio service and rebuilds the list and indicators. A failed load falls back to expanding, and
 * expansion errors hide the refresh spinner. Whether the service is switched to the new playlist
 * is decided before the activity's playlist field is replaced, by comparing the service's playlist
 * with the old one.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94056$PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio94056 activity;

        public Audio94056$PlaylistManagerReceiver(Audio94056 activity) {
                super();
                this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                boolean startPlayback;
                RepeatMode repeat;
                PlayOrder playlistMode;
                Playlist newPlaylist;

                // PLAYLIST_SAVED is registered for this receiver too but matches none of these
                // branches, so it is ignored.
                if ("com.DraleRo.OumKalthoum.Audio94056.PlaylistManager.broadcast.PLAYLIST_LOADED"
                                .equals(action)) {
                        // startPlayback is true only when the service has no playlist or already
                        // holds this activity's playlist. It is checked against the old playlist
                        // before that is overwritten, so a service playing some other list is left
                        // alone.
                        startPlayback = false;
                        if (activity.audioService != null) {
                                Playlist servicePlaylist
                                                = activity.audioService.getPlaylist();
                                if (servicePlaylist == null
                                                || servicePlaylist
                                                        .isSamePlaylist(activity.playlist)) {
                                        startPlayback = true;
                                }
                        }
                        // The modes come from preferences, not from the loaded file, so the user's
                        // latest shuffle and repeat choice overrides whatever was saved with the
                        // playlist.
                        repeat
                                        = activity.getRepeatMode();
                        playlistMode = activity.getShuffleMode();
                        newPlaylist = Audio94056_PlaylistManager.getPlaylist();
                        // A null playlist from the manager leaves the activity and service
                        // untouched.
                        if (newPlaylist != null) {
                                activity.playlist = newPlaylist;
                                activity.playlist.setRepeatMode(repeat);
                                activity.playlist.setPlayOrder(playlistMode);
                                activity.syncServicePlaylist(activity.playlist);
                                activity.updateListAdapter(activity.getListView());
                                activity.updateIndicators();
                                // Writes the loaded playlist back through the manager, which also
                                // refills the manager's static playlist slot.
                                activity.savePlaylist();
                                // startPlayback can only be true if audioService was non-null when
                                // it was computed, so the calls below don't need another null
                                // check.
                                if (startPlayback) {
                                        activity.audioService.setPlaylist(activity.playlist);
                                        activity.audioService.refresh();
                                }
                                activity.updateSeekBar();
                                // The receiver otherwise starts the timer only on a Paused
                                // broadcast, so a playlist loaded while the service is paused on
                                // it would not show the paused state without this.
                                if (activity.audioService != null && activity.isPlayingCurrentPlaylist()
                                                && activity.audioService.getState() == PlayerState.Paused) {
                                        if (activity.progressTimer != null) {
                                                activity.progressTimer.start();
                                        }
                                }
                        }
                }
                else if ("com.DraleRo.OumKalthoum.Audio94056.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                                .equals(action)) {
                        // No usable saved playlist, so a fresh one is built from the track
                        // resource arrays instead.
                        activity.expandPlaylist();
                }
                else if ("com.DraleRo.OumKalthoum.Audio94056.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                                .equals(action)) {
                        // Same decision as startPlayback in the loaded case, made before
                        // activity.playlist is replaced.
                        boolean startWillHappen = false;
                        if (activity.audioService != null) {
                                Playlist servicePlaylist
                                                = activity.audioService.getPlaylist();
                                if (servicePlaylist == null
                                                || servicePlaylist
                                                        .isSamePlaylist(activity.playlist)) {
                                        startWillHappen = true;
                                }
                        }
                        repeat
                                        = activity.getRepeatMode();
                        playlistMode = activity.getShuffleMode();
                        newPlaylist
                                        = Audio94056_PlaylistManager.getPlaylist();
                        // Unlike the loaded case there is no savePlaylist call here;
                        // expandPlaylist already asks the manager to save after expanding.
                        if (newPlaylist != null) {
                                activity.playlist = newPlaylist;
                                activity.playlist.setRepeatMode(repeat);
                                activity.playlist.setPlayOrder(playlistMode);
                                activity.syncServicePlaylist(activity.playlist);
                                activity.updateListAdapter(activity.getListView());
                                activity.updateIndicators();
                                if (startWillHappen) {
                                        activity.audioService.setPlaylist(activity.playlist);
                                        activity.audioService.refresh();
                                }
                        }
                        // The spinner is hidden even when no playlist came back, so it never keeps
                        // spinning after an expansion finishes.
                        activity.hideRefreshProgress();
                }
                else if ("com.DraleRo.OumKalthoum.Audio94056.PlaylistManager.broadcast.ERROR"
                                .equals(action)) {
                        String statusString
                                        = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
                        // Only ERROR_EXPANDING hides the spinner; other statuses are ignored.
                        // valueOf throws if the STATUS extra names no PlaylistStatus constant.
                        if (statusString != null) {
                                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                                switch (status) {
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
