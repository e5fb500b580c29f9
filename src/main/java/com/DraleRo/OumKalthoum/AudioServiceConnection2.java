/*
 * Binds the activity to the playback service and brings the two into line each time the connection
 * comes up. On connect it keeps the service, sets the bound flag and refreshes the seek bar. It
 * then reconciles playlists: a service with no tracks takes the activity's list, while a service
 * holding a copy of it hands its own instance back to the activity and the adapter. Disconnect
 * only drops the bound flag.
 */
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
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        // A service that is already paused when the activity binds starts the blinking time label
        // at once.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.startTimeBlink();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            final Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // With a null or empty service playlist, the activity's list is pushed into the
            // service. A service playlist that is neither empty nor a copy is left as the service
            // holds it.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio95481.autoPlayEnabled);
            }
            else if (this.activity.playlist.isCopyOf(servicePlaylist)) {
                // Taking the service's instance, rather than keeping an equal copy, lets the
                // activity, the adapter and the service all work on one object.
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio95481.autoPlayEnabled);
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // The list, with its auto-play rule, is set up only when needsInitialScroll is set.
            if (this.activity.needsInitialScroll) {
                this.activity.restoreListState(this.activity.getListView());
                // Cleared so the saved list position is restored only on the first connection, not
                // on later rebinds.
                this.activity.needsInitialScroll = false;
            }
        }
        this.activity.updateModeIcons();
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // audioService still refers to the old service here; only serviceBound tells callers that
        // it is gone.
        this.activity.serviceBound = false;
    }
}
