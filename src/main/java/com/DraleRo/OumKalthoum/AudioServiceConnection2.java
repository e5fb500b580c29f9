package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection
{
    final Audio95481 activity;
    
    AudioServiceConnection2(final Audio95481 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The cast to ServiceBinder only holds for a service in the same process.
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        Audio95481.refreshControls();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio95481.showPausedState(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            final Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the activity's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.setPlaybackMode(Audio95481.loadPlaybackMode());
            }
            else if (this.activity.playlist.matches(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.setPlaybackMode(Audio95481.loadPlaybackMode());
                Audio95481.loadPlaybackMode();
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio95481.loadPlaybackMode();
            // The list scrolls to the current track only when needsInitialScroll is set.
            if (this.activity.needsInitialScroll) {
                Audio95481.selectCurrentTrack(this.activity);
                Audio95481.scrollToCurrentTrack(this.activity);
            }
        }
        // This runs even when the activity has no playlist.
        Audio95481.onAudioServiceReady(this.activity);
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // Only the flag is cleared. audioService keeps its last value.
        this.activity.serviceBound = false;
    }
}
