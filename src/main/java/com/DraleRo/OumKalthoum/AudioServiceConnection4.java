/*
 * Connects the Audio95494 screen to its playback service. On connect it stores the service, marks
 * it bound and refreshes the controls, then either hands its playlist to the service or takes over
 * the service's matching one. On disconnect it only clears the bound flag.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
    final Audio95494 audio;

    AudioServiceConnection4(Audio95494 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to ServiceBinder, so this connection must be used with a service
        // whose binder has that type; any other binder throws ClassCastException here.
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.refreshControls();
        // blinkCurrentTime runs only when the bound service is paused.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.blinkCurrentTime();
        }
        // The playlist handoff runs only when the activity has its own playlist. An empty or
        // missing service playlist is replaced by the activity's. A matching service playlist is
        // adopted by the activity and its adapter. A different, non-empty service playlist is left
        // as it is.
        if (!(this.audio.playlist == null || this.audio.audioService == null)) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(Audio95494.autoPlayEnabled);
            } else {
                if (this.audio.playlist.isSamePlaylist(playlist)) {
                    this.audio.playlist = playlist;
                    this.audio.audioService.refresh();
                    this.audio.audioService.setAutoPlay(Audio95494.autoPlayEnabled);
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
            }
            // The list state is restored once, on the first connection that gets this far;
            // clearing firstCreate stops later rebinds from restoring it again.
            if (this.audio.firstCreate) {
                this.audio.restoreListState(this.audio.getListView());
                this.audio.firstCreate = false;
            }
        }
        // Mode indicators are refreshed on every connect, whether or not any playlist work
        // happened above.
        this.audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
    }
}
