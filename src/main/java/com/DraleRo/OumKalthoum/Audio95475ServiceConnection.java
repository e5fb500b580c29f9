/*
 * Handles the playback service binding. On connect it stores the service, refreshes the seek bar
 * and starts the time blink if playback is paused. It then either gives its own playlist to a
 * service that has none, or takes the service's playlist when both are the same. If the service
 * holds a different playlist, that playlist is left as it is. Disconnect only clears the bound
 * flag.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95475ServiceConnection
implements ServiceConnection {
    final Audio95475 activity;

    Audio95475ServiceConnection(Audio95475 activity) {
        this.activity = activity;
    }

    /**
     * Takes the service from the binder and reconciles the service's playlist with this
     * activity's.
     */
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.service = (AudioService)((ServiceBinder)iBinder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        // Only the Paused state starts the blink here; other states leave the label as it is.
        if (this.activity.service.getState() == PlayerState.Paused) {
            this.activity.startTimeBlink();
        }
        if (this.activity.playlist != null && this.activity.service != null) {
            Playlist playlist = this.activity.service.getPlaylist();
            // A missing or empty service playlist is replaced by this activity's, and the saved
            // position is restored.
            if (playlist == null || playlist.size() == 0) {
                this.activity.service.setPlaylist(this.activity.playlist);
                this.activity.service.refresh();
                this.activity.service.setAutoPlay(Audio95475.autoPlayEnabled);
            } else if (this.activity.playlist.isSamePlaylist(playlist)) {
                // The activity adopts the service's Playlist object, so both work on one instance,
                // and the adapter is pointed at it as well.
                this.activity.playlist = playlist;
                this.activity.service.refresh();
                this.activity.service.setAutoPlay(Audio95475.autoPlayEnabled);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // List and info state are restored only while initialScroll is set.
            if (this.activity.initialScroll) {
                this.activity.bindListAdapter(this.activity.getListView());
                // initialScroll is cleared after the list is bound, so a later reconnect does not
                // bind the list again.
                this.activity.initialScroll = false;
            }
        }
        // Indicators are updated on every connect, even when the service holds a different
        // playlist.
        this.activity.updateIndicators();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the bound flag is cleared. service keeps its last reference.
        this.activity.serviceBound = false;
    }
}
