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
        Audio95420.updatePlaybackUi();
        // A paused player is resumed as soon as the connection is made.
        if (this.audio.audioService.getPlayerState() == PlayerState.Paused) {
            Audio95420.resumePlayback(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist service2 = this.audio.audioService.getPlaylist();
            // If the service holds no playlist or an empty one, it takes this activity's playlist
            // and starts at the saved position. Note that play() is called before
            // setCurrentIndex().
            if (service2 == null || service2.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.play();
                AudioService audioService = this.audio.audioService;
                audioService.setCurrentIndex(Audio95420.getSavedPosition());
            } else if (this.audio.playlist.differsFrom(service2)) {
                this.audio.playlist = service2;
                this.audio.audioService.play();
                AudioService audioService2 = this.audio.audioService;
                audioService2.setCurrentIndex(Audio95420.getSavedPosition());
                Audio95420.getSavedPosition();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(service2);
                }
            }
            Audio95420.getSavedPosition();
            // Scroll restore and progress polling start only when an initial scroll is still
            // pending.
            if (this.audio.needsInitialScroll) {
                Audio95420.restoreScrollPosition(this.audio);
                Audio95420.startProgressUpdates(this.audio);
            }
        }
        Audio95420.updateControls(this.audio);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
    }
}
