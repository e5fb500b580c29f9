/*
 * Service connection that stores the bound AudioService and updates the controls. It then matches
 * playlists between the screen and the service: it adopts the service's copy when it matches, or
 * hands the service this screen's playlist when the service has none. Optionally it restores
 * playback and cache state, then signals that playback is ready.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection5 implements ServiceConnection {
    final Audio95493 audio;

    PlaybackServiceConnection5(Audio95493 paramAudio95493) {
        this.audio = paramAudio95493;
    }

    @Override
    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
        // The binder must be a ServiceBinder; the service is stored before updateControls so the
        // controls can read it.
        this.audio.playbackService = (AudioService) ((ServiceBinder) paramIBinder).getService();
        this.audio.playbackBound = true;
        this.audio.updateControls();
        // A paused service starts the time blink, as a Paused broadcast does.
        if (this.audio.playbackService.getState() == PlayerState.Paused) {
            this.audio.startTimeBlink(this.audio);
        }
        // The playbackService check is always true after the assignment above; a null playlist
        // skips all syncing.
        if ((this.audio.playlist != null) && (this.audio.playbackService != null)) {
            Playlist localPlaylist = this.audio.playbackService.getPlaylist();
            if ((localPlaylist != null) && (localPlaylist.size() != 0)) {
                // Adopting the service's instance makes this screen and the service share one
                // playlist object, and the adapter is pointed at it too.
                if (this.audio.playlist.isCopyOf(localPlaylist)) {
                    this.audio.playlist = localPlaylist;
                    this.audio.playbackService.refresh();
                    this.audio.playbackService.setAutoPlay(Audio95493.autoPlayEnabled);
                    PlaylistAdapter localTrackAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (localTrackAdapter != null) {
                        localTrackAdapter.setPlaylist(localPlaylist);
                    }
                }
            } else {
                // An empty or missing service playlist is replaced by this screen's playlist.
                this.audio.playbackService.setPlaylist(this.audio.playlist);
                this.audio.playbackService.refresh();
                this.audio.playbackService.setAutoPlay(Audio95493.autoPlayEnabled);
            }
            // Restoring runs after the playlist is settled so it acts on the shared list.
            if (this.audio.resumeOnConnect) {
                this.audio.restorePlayback(this.audio);
                this.audio.restoreCacheState(this.audio);
            }
        }
        // Runs whether or not any playlist sync happened.
        this.audio.onPlaybackReady(this.audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName) {
        // Only the flag is cleared; playbackService keeps its last reference.
        this.audio.playbackBound = false;
    }
}
