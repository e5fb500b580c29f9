/*
 * Applies the playlist manager's results to the list activity. LOADED and EXPANDED both take the
 * manager's static current playlist as the activity's list, reapply the stored shuffle and repeat
 * modes, pass it to the service, and redraw the rows and mode icons. If the service held no list
 * or this same list before, it is also handed the new one and refreshed. LOADED additionally saves
 * the list and refreshes the seek bar, and EXPANDED hides the refresh spinner. NOT_LOADED switches
 * to expanding the playlist, and an expansion error hides the spinner.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94044$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Activity whose playlist, service link and views are updated; set in the constructor.
     */
    final Audio94044 activity;

    public Audio94044$PlaylistManagerReceiver(Audio94044 audio94044) {
        super();
        activity = audio94044;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // the service gets the new list when it has none or plays this activity's list
            boolean wasPlaying = true;
            // && binds tighter than ||, so wasPlaying stays true only when a service exists and
            // either has no list or has the same list as the activity.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                wasPlaying = false;
            }
            // Both getters read the shared preferences first, so the new list takes the stored
            // modes, not whatever it was saved with.
            PlayOrder mode = activity.getShuffleMode();
            RepeatMode repeatMode = activity.getRepeatMode();
            Playlist playlist = Audio94044_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(mode);
                activity.syncServicePlaylist(activity.playlist);
                activity.populateList(activity.getListView());
                activity.updateModeIcons();
                activity.savePlaylist();
                // wasPlaying can only be true when audioService is non-null, so these calls need
                // no further check.
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshSeekBar();
                // refreshSeekBar does not restart the time blink, so a paused service on this list
                // restarts it here.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    activity.blinkCurrentTime();
                }
            }
        }
        else if ("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Falls back to expandPlaylist, which sends the track resource arrays to the manager
            // and shows the refresh spinner.
            activity.expandPlaylist();
        }
        else if ("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean wasPlaying = true;
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                wasPlaying = false;
            }
            PlayOrder mode = activity.getShuffleMode();
            RepeatMode repeatMode = activity.getRepeatMode();
            Playlist playlist = Audio94044_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(mode);
                activity.syncServicePlaylist(activity.playlist);
                activity.populateList(activity.getListView());
                activity.updateModeIcons();
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            activity.hideRefreshSpinner();
        }
        else if ("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.DraleRo.OumKalthoum.Audio94044.PlaylistManager.broadcast.ERROR".equals(action)) {
            String name = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
            if (name != null) {
                // valueOf throws IllegalArgumentException for a status name that is not a
                // PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(name);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshSpinner();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
