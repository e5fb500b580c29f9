/*
 * When the playback service binds, stores it on the activity, refreshes the seek bar and starts
 * the time blink if playback is paused. It then reconciles playlists: an empty service takes the
 * activity's playlist, while an isCopyOf match makes the activity and its adapter adopt the
 * service's instance. A pending sync flag then triggers a list refresh, and the mode icons are
 * updated last. Disconnecting only clears m_ServiceBound.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and synchronises the service and
 * activity playlists.
 */
final class PlaybackServiceConnection3 implements ServiceConnection {
    final Audio95485 activity;
    
    PlaybackServiceConnection3(final Audio95485 audio) {
        this.activity = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, 
            final IBinder binder) {
        final ServiceBinder serviceBinder = (ServiceBinder) binder;
        this.activity.m_Service = (AudioService) serviceBinder.getService();
        this.activity.m_ServiceBound = true;
        // Runs before the playlist checks, so the seek bar reflects the service even when
        // m_Playlist is null.
        this.activity.updateSeekBar();
        if (this.activity.m_Service.getState() == PlayerState.Paused) {
            this.activity.startTimeBlinking();
        }
        /*
         * If the service has no playlist, hand it the activity's one;
         * otherwise take over the service's playlist when it differs.
         */
        if (this.activity.m_Playlist != null && this.activity.m_Service != null) {
            final Playlist playlist = this.activity.m_Service.getPlaylist();
            // A null or zero-size service playlist counts as empty and receives the activity's
            // playlist.
            if (playlist == null || playlist.size() == 0) {
                this.activity.m_Service.setPlaylist(this.activity.m_Playlist);
                this.activity.m_Service.refresh();
                this.activity.m_Service.setAutoPlay(Audio95485.autoPlayEnabled);
            } else if (this.activity.m_Playlist.isCopyOf(playlist)) {
                // From here m_Playlist references the service's playlist object, and the adapter
                // is given that same object.
                this.activity.m_Playlist = playlist;
                this.activity.m_Service.refresh();
                this.activity.m_Service.setAutoPlay(Audio95485.autoPlayEnabled);
                final PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // The flag is cleared only after the refresh, and only when both playlist and service
            // are non-null; otherwise it stays set.
            if (this.activity.m_NeedsSync) {
                this.activity.refreshListAdapter(this.activity.getListView());
                this.activity.m_NeedsSync = false;
            }
        }
        this.activity.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        this.activity.m_ServiceBound = false;
    }
}
