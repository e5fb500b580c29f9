/*
 * When the playback service binds, stores it on the activity, refreshes the seek bar and starts
 * progressTimer if playback is paused. It then reconciles playlists: an empty service takes the
 * activity's playlist, while an isCopyOf match makes the activity and its adapter adopt the
 * service's instance. A pending needsSync flag then triggers sync(), and the indicators are
 * updated last. Disconnecting only clears serviceBound.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and synchronises the service and
 * activity playlists.
 */
final class PlaybackServiceConnectionV2 implements ServiceConnection {
    final Audio95486 activity;
    
    PlaybackServiceConnectionV2(final Audio95486 audio) {
        this.activity = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, 
            final IBinder binder) {
        final ServiceBinder serviceBinder = (ServiceBinder) binder;
        this.activity.audioService = (AudioService) serviceBinder.getService();
        this.activity.serviceBound = true;
        // Runs before the playlist checks, so the seek bar reflects the service even when playlist
        // is null.
        this.activity.updateSeekBar();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.progressTimer.start();
        }
        /*
         * If the service has no playlist, hand it the activity's one;
         * otherwise take over the service's playlist when it differs.
         */
        if (this.activity.playlist != null && this.activity.audioService != null) {
            final Playlist playlist = this.activity.audioService.getPlaylist();
            // A null or zero-size service playlist counts as empty and receives the activity's
            // playlist.
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio95486.autoPlayEnabled);
            } else if (this.activity.playlist.isCopyOf(playlist)) {
                // From here the activity's playlist references the service's object, and the
                // adapter is given that same object.
                this.activity.playlist = playlist;
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio95486.autoPlayEnabled);
                final PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // The flag is cleared only after sync(), and only when both playlist and service are
            // non-null; otherwise it stays set.
            if (this.activity.needsSync) {
                this.activity.sync();
                this.activity.needsSync = false;
            }
        }
        this.activity.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        this.activity.serviceBound = false;
    }
}
