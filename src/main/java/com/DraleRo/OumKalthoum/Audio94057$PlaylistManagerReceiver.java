/*
 * Handles Audio94057_PlaylistManager results for the activity. On load or expand it takes the
 * manager's static playlist, reapplies the stored repeat and shuffle modes, refreshes the list and
 * mode icons, and hands the new list to the bound audio service when that service had no playlist
 * or the same one. A failed load starts an expansion, and both expansion outcomes (success or an
 * ERROR status of ERROR_EXPANDING) hide the action-bar progress that expandPlaylist showed. The
 * activity creates and registers it in onStart and unregisters it in onStop.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for handling broadcasts from Audio94057_PlaylistManager
 */
public class Audio94057$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Target activity. Its playlist, audioService and helper methods are read and written directly
     * from onReceive.
     */
    final Audio94057 activity;

    /**
     * Constructor for PlaylistManagerReceiver
     * @param activity
     */
    public Audio94057$PlaylistManagerReceiver(
            final Audio94057 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Set only inside an audioService null check, so the later calls through
        // activity.audioService cannot run while the service is unbound.
        boolean mustUpdateService = false;
        final String action = intent.getAction();
        if ("com.DraleRo.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // The service is updated only when it holds no playlist or an equivalent one. A
            // service playing some other list keeps that list.
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist()
                        .isSamePlaylist(activity.playlist)) {
                    mustUpdateService = true;
                }
            }
            // The modes are read before the playlist is swapped because getRepeatMode and
            // getShuffleMode fall back to the current playlist; this way the user's stored choice
            // wins over whatever the loaded file contained.
            final RepeatMode savedRepeatMode = activity.getRepeatMode();
            final PlayOrder savedShuffleMode = activity.getShuffleMode();
            // The manager passes the result through a static field rather than in the intent. A
            // null result leaves the activity's current playlist and list untouched.
            final Playlist list = Audio94057_PlaylistManager.getPlaylist();
            if (list != null) {
                activity.playlist = list;
                activity.playlist.setRepeatMode(savedRepeatMode);
                activity.playlist.setPlayOrder(savedShuffleMode);
                activity.setPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateModeIndicators();
                // Writes the loaded list back through the manager's SAVE action, so the mode
                // changes applied above persist.
                activity.savePlaylist();
                if (mustUpdateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                if (activity.audioService != null) {
                    // A paused player that is playing this list gets the blinking time display
                    // back, because the refresh above may have reset the view state.
                    if (activity.isPlayingPlaylist()) {
                        if (activity.audioService.getState()
                                == PlayerState.Paused) {
                            activity.startBlinking();
                        }
                    }
                }
            }
        }
        else if ("com.DraleRo.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Nothing stored could be loaded, so the list is built from resources instead. That
            // ends in a PLAYLIST_EXPANDED or ERROR broadcast handled below.
            activity.expandPlaylist();
        }
        else if ("com.DraleRo.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same service-update rule as for PLAYLIST_LOADED. Unlike that branch, no savePlaylist
            // follows, because expandPlaylist asks the manager to save after expanding.
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist()
                        .isSamePlaylist(activity.playlist)) {
                    mustUpdateService = true;
                }
            }
            final RepeatMode savedRepeatMode = activity.getRepeatMode();
            final PlayOrder savedShuffleMode = activity.getShuffleMode();
            final Playlist list = Audio94057_PlaylistManager.getPlaylist();
            if (list != null) {
                activity.playlist = list;
                activity.playlist.setRepeatMode(savedRepeatMode);
                activity.playlist.setPlayOrder(savedShuffleMode);
                activity.setPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateModeIndicators();
                if (mustUpdateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs even when the manager returned no playlist, so the progress shown by
            // expandPlaylist is always cleared on this broadcast.
            activity.hideProgress();
        }
        else if (!"com.DraleRo.OumKalthoum.Audio94057.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.DraleRo.OumKalthoum.Audio94057.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            final String statusName = intent.getStringExtra(
                    "com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws unless the STATUS extra is the exact name of a PlaylistStatus
                // constant; a missing extra is skipped by the check above.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    // Only an expansion failure has a spinner to clear. Other error statuses leave
                    // the UI as it is.
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
