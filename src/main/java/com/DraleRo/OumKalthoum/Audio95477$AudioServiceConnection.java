package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95477$AudioServiceConnection implements ServiceConnection {

    final Audio95477 audio;

    Audio95477$AudioServiceConnection(Audio95477 audio) {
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
        audio.refreshControls();

        // A player found paused makes the time blink on every connect.
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.progressTimer.start();
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // When both playlists match, neither refresh nor setAutoPlay is called.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // service already holds a playlist
                if (audio.playlist.isCopyOf(servicePlaylist)) {
                    // take over the service's playlist
                    audio.playlist = servicePlaylist;
                    audio.audioService.refresh();
                    // let it play on
                    audio.audioService.setAutoPlay(Audio95477.autoPlayEnabled);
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
                audio.audioService.refresh();
                // let it play on
                audio.audioService.setAutoPlay(Audio95477.autoPlayEnabled);
            }


            // The list, with its auto-play rule, is set up only on firstLoad,
            // and only when a local playlist exists.
            if (audio.firstLoad) {
                audio.updateListAdapter(audio.getListView());
                audio.firstLoad = false;
            }
        }

        // Runs on every connect, even without a local playlist.
        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    /**
     * Only the bound flag is cleared. audioService keeps its old reference.
     */
    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        audio.serviceBound = false;
    }
}
