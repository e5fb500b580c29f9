package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6
implements ServiceConnection {
    final Audio95423 audio;

    AudioServiceConnection6(Audio95423 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        this.audio.audioService = (AudioService)((ServiceBinder)service).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        Audio95423.refreshStatus();
        // A paused service restores the playback controls before the playlist is synced.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.resumePlaybackUi();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist serviceList = this.audio.audioService.getPlaylist();
            // If the service list is non-empty and matches ours, ours is replaced by the service's
            // instance so both share one list. A non-matching list is left alone.
            if (serviceList != null && serviceList.size() != 0) {
                if (this.audio.playlist.matches(serviceList)) {
                    this.audio.playlist = serviceList;
                    this.audio.audioService.reload();
                    this.audio.audioService.setCurrentIndex(Audio95423.currentIndex());
                    Audio95423.currentIndex();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            } else {
                // An empty or missing service list is filled with this activity's playlist.
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.reload();
                this.audio.audioService.setCurrentIndex(Audio95423.currentIndex());
            }
            Audio95423.currentIndex();
            // Scroll position and play state are restored only on the initial load.
            if (this.audio.initialLoad) {
                this.audio.restoreScrollPosition();
                this.audio.restorePlayState();
            }
        }
        // Runs even when playlist is null.
        this.audio.updateServiceUi();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared. audioService still holds its last reference.
        this.audio.serviceBound = false;
    }
}
