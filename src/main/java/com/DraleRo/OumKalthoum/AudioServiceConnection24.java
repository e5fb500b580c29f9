/*
 * Keeps Audio94036 in step with the playback service when it binds. On connect it stores the
 * service, updates the seek bar, starts the time blink for a paused player, reconciles the
 * activity's and service's playlists, and redraws the mode indicators. On disconnect only the
 * bound flag is cleared, and audioService keeps its last reference.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles the connection lifecycle for the main playback service.
 */
final class AudioServiceConnection24 implements ServiceConnection {

    final Audio94036 owner;

    AudioServiceConnection24(Audio94036 owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.owner.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.owner.audioServiceBound = true;

        this.owner.updateSeekBar();

        PlayerState state = this.owner.audioService.getState();
        // A Paused player gets the same ticker handling as a Paused broadcast.
        if (state == PlayerState.Paused) {
            this.owner.blinkCurrentTime();
        }

        // Nothing is synced when the activity has no playlist.
        if (this.owner.playlist != null && this.owner.audioService != null) {
            Playlist servicePlaylist = this.owner.audioService.getPlaylist();

            // A null or empty service playlist is replaced by the activity's, and the service
            // refreshes and takes the static auto-play setting.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.owner.audioService.setPlaylist(this.owner.playlist);
                this.owner.audioService.refresh();
                this.owner.audioService.setAutoPlay(Audio94036.autoPlayEnabled);
            } else if (this.owner.playlist.isCopyOf(servicePlaylist)) {
                this.owner.playlist = servicePlaylist;
                this.owner.audioService.refresh();
                this.owner.audioService.setAutoPlay(Audio94036.autoPlayEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter) this.owner.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // Only when needsScrollToCurrent is set, the list is refreshed (which may auto-play) and
            // the flag is cleared.
            if (this.owner.needsScrollToCurrent) {
                this.owner.updateListAdapter(this.owner.getListView());
                this.owner.needsScrollToCurrent = false;
            }
        }

        this.owner.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        this.owner.audioServiceBound = false;
    }
}
