package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {
    final Audio95472 activity;

    PlaylistServiceConnection(Audio95472 audio95472) {
        this.activity = audio95472;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast requires the binder to be this app's ServiceBinder, so the service must run in
        // the same process.
        this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.activity.serviceBound = true;
        // serviceBound is set first because updateSeekBar may depend on it.
        this.activity.updateSeekBar();
        Audio95472.refreshState();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio95472.handlePaused(this.activity);
        }
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by this screen's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.syncState();
                this.activity.audioService.setPlaybackMode(Audio95472.getPlaybackMode());
            } else if (this.activity.playlist.isEquivalentTo(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.syncState();
                this.activity.audioService.setPlaybackMode(Audio95472.getPlaybackMode());
                Audio95472.getPlaybackMode();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio95472.getPlaybackMode();
            // Saved playback and list position are restored only on the first load after binding.
            if (this.activity.needsInitialLoad) {
                Audio95472.restorePlaybackState(this.activity);
                Audio95472.restoreListPosition(this.activity);
            }
        }
        Audio95472.refreshControls(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; the audioService reference stays set.
        this.activity.serviceBound = false;
    }
}
