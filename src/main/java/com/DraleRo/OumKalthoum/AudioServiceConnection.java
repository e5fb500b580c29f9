package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

    final Audio95477 audio;

    AudioServiceConnection(Audio95477 audio) {
        this.audio = audio;
    }

    /**
     * Stores the bound service and reconciles playlists. A non-empty service playlist that differs
     * replaces the local one. A null or empty one receives the local playlist.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.serviceBound = true;
        audio.refreshPlayer();
        Audio95477.refreshPlaybackState();

        // A player found paused gets resumePausedPlayback on every connect.
        if (audio.audioService.getPlayerState() == PlayerState.Paused) {
            Audio95477.resumePausedPlayback(audio);
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // When both playlists match, neither prepare nor playTrackAt is called.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // service already holds a playlist
                if (audio.playlist.isDifferentFrom(servicePlaylist)) {
                    // take over the service's playlist
                    audio.playlist = servicePlaylist;
                    audio.audioService.prepare();
                    // play selected position
                    audio.audioService.playTrackAt(audio.getSelectedPosition());
                    audio.getSelectedPosition();
                    // The adapter is switched to the service's playlist so the list shows the same
                    // items the service plays.
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) audio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // service has no playlist yet
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.prepare();
                // play selected position
                audio.audioService.playTrackAt(audio.getSelectedPosition());
            }

            audio.getSelectedPosition();

            // Track info restore and fetch resume happen only on firstLoad, and only when a local
            // playlist exists.
            if (audio.firstLoad) {
                Audio95477.restoreTrackInfo(audio);
                Audio95477.resumeFetch(audio);
            }
        }

        // Runs on every connect, even without a local playlist.
        Audio95477.finishServiceSetup(audio);
    }

    /**
     * Only the bound flag is cleared. audioService keeps its old reference.
     */
    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        audio.serviceBound = false;
    }
}
