/*
 * Applies the playlist manager service's results to the audio list activity. A loaded or expanded
 * playlist is taken from the manager's static current playlist and given the activity's stored
 * repeat and shuffle modes. It is then pushed to the service and the list, and it becomes the
 * service's playlist when the service held this list or none. A not-loaded result starts an
 * expansion, and an expansion error hides the refresh progress.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95477$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio95477 activity;

    public Audio95477$PlaylistManagerReceiver(Audio95477 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if ("com.DraleRo.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
            // Computed before the activity's playlist is replaced, so it compares the service's
            // list with the old playlist; a service with no playlist at all also counts as
            // current.
            boolean playlistIsCurrent = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Read before the swap, so if preferences give no mode the fallback is the old
            // playlist's mode; the new playlist then takes these modes.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist setup = Audio95477_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the screen and the service unchanged.
            if (setup != null) {
                activity.playlist = setup;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // The loaded playlist is written back through the manager. The expanded branch
                // below does not save, because expandPlaylist already asks the manager to save
                // after expanding.
                activity.savePlaylist();
                if (playlistIsCurrent) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshControls();
                // A service paused on this list gets its progress ticker restarted, matching what
                // a Paused state broadcast does.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
                    PlayerState playerState = activity.audioService.getState();
                    if (playerState == PlayerState.Paused && activity.progressTimer != null) {
                        activity.progressTimer.start();
                    }
                }
            }
        } else if ("com.DraleRo.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
            // No stored playlist was loaded, so it is rebuilt from the track resource arrays
            // through expandPlaylist, which also shows the refresh spinner.
            activity.expandPlaylist();
        } else if ("com.DraleRo.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
            boolean playlistIsCurrent2 = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode2 = activity.getRepeatMode();
            PlayOrder shuffleMode2 = activity.getShuffleMode();
            Playlist setup2 = Audio95477_PlaylistManager.getCurrentPlaylist();
            if (setup2 != null) {
                activity.playlist = setup2;
                activity.playlist.setRepeatMode(repeatMode2);
                activity.playlist.setPlayOrder(shuffleMode2);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (playlistIsCurrent2) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs even when the manager returns no playlist, so the spinner is cleared whenever
            // an expansion reports back.
            activity.hideRefreshProgress();
        } else if (!"com.DraleRo.OumKalthoum.Audio95477.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)
                && "com.DraleRo.OumKalthoum.Audio95477.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
            // valueOf throws on an unknown status name. Only ERROR_EXPANDING changes the screen,
            // by hiding the refresh progress, and a PLAYLIST_SAVED broadcast matches neither
            // branch.
            String statusName = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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
