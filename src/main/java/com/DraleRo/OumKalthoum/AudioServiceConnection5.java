/*
 * Binds an Audio95497 screen to the playback service. On connect it stores the service, marks it
 * bound and refreshes the controls, then matches the screen's playlist with the service's playlist
 * and finishes with updateAfterBind. On disconnect only the bound flag is cleared; the stored
 * service reference is kept.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {
    final Audio95497 audio;

    AudioServiceConnection5(Audio95497 audio95497) {
        this.audio = audio95497;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder whose service is an AudioService, or these casts
        // fail.
        this.audio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.audio.serviceBound = true;
        this.audio.updateControls();
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            Audio95497.startTimeBlink(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // An empty service takes over this screen's playlist; otherwise the service's playlist is adopted.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(Audio95497.autoPlayEnabled);
            } else if (this.audio.playlist.isSamePlaylist(servicePlaylist)) {
                // The playlist is adopted only when isSamePlaylist matches. If the service holds a
                // different, non-empty playlist, neither side is changed.
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(Audio95497.autoPlayEnabled);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // Selection and scroll are restored only while initialSyncPending is set, and only
            // when the screen has a playlist.
            if (this.audio.initialSyncPending) {
                Audio95497.restoreSelection(this.audio);
                Audio95497.restoreScroll(this.audio);
            }
        }
        Audio95497.updateAfterBind(this.audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.serviceBound = false;
    }
}
