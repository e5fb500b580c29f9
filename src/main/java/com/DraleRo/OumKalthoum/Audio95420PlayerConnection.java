package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds this activity to the playback service and reconciles its playlist with the service's.
 */
final class Audio95420PlayerConnection implements ServiceConnection {
    final Audio95420 audio;

    Audio95420PlayerConnection(Audio95420 audio) {
        this.audio = audio;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Audio95420 audio95420 = this.audio;
        // The cast works only for a binder handed over in the same process, as ServiceBinder.
        ServiceBinder binder = (ServiceBinder) service;
        audio95420.audioService = (AudioService) binder.getService();
        this.audio.serviceBound = true;
        this.audio.refreshSeekBar();
        // The time blinks when the player is already paused.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.pauseProgressBlink();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist service2 = this.audio.audioService.getPlaylist();
            // If the service holds no playlist or an empty one, it takes this activity's playlist
            // and plays on by itself.
            if (service2 == null || service2.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                AudioService audioService = this.audio.audioService;
                audioService.setAutoPlay(Audio95420.autoPlayEnabled);
            } else if (this.audio.playlist.isCopyOf(service2)) {
                this.audio.playlist = service2;
                this.audio.audioService.refresh();
                AudioService audioService2 = this.audio.audioService;
                audioService2.setAutoPlay(Audio95420.autoPlayEnabled);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(service2);
                }
            }
            // The list, with its auto-play rule, is set up only when an
            // initial scroll is still pending.
            if (this.audio.needsInitialScroll) {
                this.audio.updateListAdapter(this.audio.getListView());
                this.audio.needsInitialScroll = false;
            }
        }
        this.audio.updateModeIcons();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
    }
}
