/*
 * Handles broadcasts from Audio95494_PlaylistManager after it has loaded, failed to load,
 * expanded, saved or failed on the playlist. After a load or expansion it takes the model from the
 * manager's static getPlaylist, applies the repeat and order modes the activity persisted, and
 * installs it in the list. It also installs it in the player service when the service had no
 * playlist or the same one. A failed load starts an expansion, and an expansion error only stops
 * the refresh spinner.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95494$PlaylistManagerReceiver extends BroadcastReceiver {
    
    final Audio95494 audio;
    
    public Audio95494$PlaylistManagerReceiver(Audio95494 audio) {
        this.audio = audio;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.DraleRo.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before audio.playlist is replaced, because it must compare the service's
            // list with the old local one.
            boolean stayPlaying = audio.audioService != null && 
                    (audio.audioService.getPlaylist() == null 
                            || audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
            // The persisted modes override whatever modes were stored with the loaded playlist.
            RepeatMode repeatMode = audio.getRepeatMode();
            PlayOrder playOrder = audio.getPlaylistMode();
            Playlist model = Audio95494_PlaylistManager.getPlaylist();
            // If the manager has no model, nothing on the activity changes.
            if (model != null) {
                audio.playlist = model;
                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlayOrder(playOrder);
                audio.updatePlaylists(audio.playlist);
                audio.restoreListState(audio.getListView());
                audio.updateModeIndicators();
                // Writes the playlist back so the file holds the modes just applied.
                audio.savePlaylist();
                // A service playing some other list is left alone; only one with no list or this
                // same list is switched to the new object.
                if (stayPlaying) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                }
                audio.refreshControls();
                // refreshControls does not start the blink, so it is restarted here when the
                // service is paused on this playlist.
                if (audio.audioService != null && audio.isPlayingPlaylist() &&
                        audio.audioService.getState() == PlayerState.Paused) {
                    audio.blinkCurrentTime();
                }
            }
        } else if ("com.DraleRo.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing stored could be loaded, so the playlist is rebuilt from the resource arrays.
            audio.expandPlaylist();
        } else if ("com.DraleRo.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same handling as a load, except there is no save here, since expandPlaylist already
            // requested saving after expansion, and the spinner is hidden even when no model came
            // back.
            boolean stayPlaying = audio.audioService != null && 
                    (audio.audioService.getPlaylist() == null || 
                    	audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
            RepeatMode repeatMode = audio.getRepeatMode();
            PlayOrder playOrder = audio.getPlaylistMode();
            Playlist model = Audio95494_PlaylistManager.getPlaylist();
            if (model != null) {
                audio.playlist = model;
                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlayOrder(playOrder);
                audio.updatePlaylists(audio.playlist);
                audio.restoreListState(audio.getListView());
                audio.updateModeIndicators();
                if (stayPlaying) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                }
            }
            
            audio.hideRefreshProgress();
        } else if ("com.DraleRo.OumKalthoum.Audio95494.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.DraleRo.OumKalthoum.Audio95494.PlaylistManager.broadcast.ERROR".equals(action)) {
            String name = 
            		intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
            if (name != null) {
                // Enum.valueOf throws for a STATUS name that is not a PlaylistStatus constant; a
                // missing extra is skipped by the null check.
                PlaylistStatus status = PlaylistStatus.valueOf(name);
                switch (status) {
                // Only an expansion failure changes the UI; every other status is ignored.
                case ERROR_EXPANDING:
                    audio.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
    
}
