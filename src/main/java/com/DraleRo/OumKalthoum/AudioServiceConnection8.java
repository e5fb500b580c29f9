package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles the connection lifecycle for the main playback service
 * (bound via the AudioService ServiceBinder interface).
 */
final class AudioServiceConnection8 implements ServiceConnection {

    final Audio94035 owner;

    AudioServiceConnection8(Audio94035 owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other binder throws ClassCastException here,
        // before any field is set.
        this.owner.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.owner.serviceBound = true;

        // audioService and serviceBound are set before these refresh calls so that they run
        // against the bound service.
        this.owner.updatePlaybackUi();

        PlayerState state = this.owner.audioService.getState();
        // A Paused player starts the blink, as a Paused broadcast does; other states are left as they are.
        if (state == PlayerState.Paused) {
            this.owner.progressTimer.start();
        }

        // Sync playlists — handle first-time binding vs rebinding
        if (this.owner.playlist != null && this.owner.audioService != null) {
            Playlist servicePlaylist = this.owner.audioService.getPlaylist();

            // An empty service playlist counts the same as null. The activity's playlist is handed
            // over and the service refreshes.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // Service has no playlist: give it ours.
                this.owner.audioService.setPlaylist(this.owner.playlist);
                this.owner.audioService.refresh();
                this.owner.audioService.setAutoPlay(Audio94035.autoPlayEnabled);
            } else if (this.owner.playlist.isCopyOf(servicePlaylist)) {
                // Service has a different playlist than what we're displaying.
                // Update the activity to show the service's current playlist.
                this.owner.playlist = servicePlaylist;
                this.owner.audioService.refresh();
                this.owner.audioService.setAutoPlay(Audio94035.autoPlayEnabled);
                // When the playlists differ, the service's playlist wins. A null adapter means
                // only the field changes.
                PlaylistAdapter adapter = (PlaylistAdapter) this.owner.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // The list is refreshed (which may auto-play) before the flag is cleared.
            if (this.owner.scrollToCurrent) {
                this.owner.refreshList(this.owner.getListView());
                this.owner.scrollToCurrent = false;
            }
        }

        this.owner.updateShuffleIndicator(this.owner.getShuffleMode());
        this.owner.updateRepeatIndicator(this.owner.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService is not cleared here, so serviceBound, not a null check, tells whether the
        // service is connected.
        this.owner.serviceBound = false;
    }
}
