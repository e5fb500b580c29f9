/*
 * Reacts to the playlist manager service's broadcasts for the audio list activity. A loaded or
 * expanded playlist is taken from the manager's static holder, given the user's stored repeat and
 * shuffle modes, handed to the player service and shown in the list. A not-loaded result starts an
 * expansion through the activity. An expansion error hides the progress indicator. Every branch
 * works directly on the activity's package-visible fields and methods.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94035$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio94035 activity;

    public Audio94035$PlaylistManagerReceiver(Audio94035 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.DraleRo.OumKalthoum.Audio94035.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is decided before activity.playlist is replaced. Later, the service is pointed
            // at the new playlist only if it has no playlist or still holds this screen's old one,
            // so playback of another playlist is not taken over. The flag stays false while the
            // service is unbound.
            boolean serviceShuffle = false;
            if (activity.audioService != null) {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                serviceShuffle = servicePlaylist == null
                        || servicePlaylist.isSamePlaylist(activity.playlist);
            }
            // The modes come from shared preferences through the activity's getters, so the user's
            // latest choices override whatever was stored with the loaded playlist.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            // The manager passes the playlist through a static field, not the intent; null means
            // there is nothing to install and the broadcast changes nothing.
            Playlist playlist = Audio94035_PlaylistManager.getPlaylist();

            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                // updateServicePlaylist keeps the service's current track selected in the new
                // playlist when the two playlists match.
                activity.updateServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // The playlist is saved again so the stored copy carries the modes just applied.
                activity.savePlaylist();
                // Tell the service it has a new playlist object
                if (serviceShuffle) {
                    // serviceShuffle can only be true if audioService was non-null at the check
                    // above.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updatePlaybackUi();
                // When the playlist is reloaded while playback is paused, the blinking
                // elapsed-time ticker is restarted, just as the Paused state starts it.
                if (activity.audioService != null && activity.isPlaylistActive()) {
                    if (activity.audioService.getState() == PlayerState.Paused) {
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                    }
                }
            }
        }
        else if ("com.DraleRo.OumKalthoum.Audio94035.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be used, so the activity builds one from resources and asks
            // the manager to expand it, which also shows the progress indicator.
            activity.expandPlaylist();
        }
        else if ("com.DraleRo.OumKalthoum.Audio94035.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same as the loaded case, except nothing is saved here, because expandPlaylist
            // already asks the manager to save after expanding. The progress indicator is hidden
            // whether or not a playlist came back.
            boolean serviceShuffle = false;
            if (activity.audioService != null) {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                serviceShuffle = servicePlaylist == null
                        || servicePlaylist.isSamePlaylist(activity.playlist);
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist playlist = Audio94035_PlaylistManager.getPlaylist();

            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (serviceShuffle) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            activity.hideProgressIndicator();
        }
        else if (!"com.DraleRo.OumKalthoum.Audio94035.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.DraleRo.OumKalthoum.Audio94035.PlaylistManager.broadcast.ERROR".equals(action)) {
            PlaylistStatus status = null;
            String statusString
                    = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // A status name that matches no constant becomes null and is ignored.
                try {
                    status = PlaylistStatus.valueOf(statusString);
                }
                catch (IllegalArgumentException ex) {
                    status = null;
                }
                if (status != null) {
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideProgressIndicator();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
