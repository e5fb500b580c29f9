/*
 * Binds Audio95503 to the playback service and reconciles their playlists. On connect it stores
 * the service, sets serviceConnected and refreshes the controls. It then gives an empty service
 * the activity's playlist or, when the two match, makes the activity and its adapter use the
 * service's copy; a different non-empty service playlist is left alone. finishServiceConnect runs
 * at the end in every case, and disconnect only clears serviceConnected.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection14 implements ServiceConnection {
    final Audio95503 activity;

    AudioServiceConnection14(Audio95503 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Casts the binder to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceConnected = true;
        this.activity.updatePlaybackControls();

        // A paused service starts the time blink, as a Paused broadcast does.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio95503.startTimeBlink(this.activity);
        }

        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio95503.autoPlayEnabled);
            } else if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
                // Sharing the service's instance means later changes made through the activity or
                // adapter act on the playlist being played.
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio95503.autoPlayEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // The pending restore is applied before the initial list loads, and only when the
            // activity had a playlist.
            if (this.activity.initialListPending) {
                Audio95503.applyPendingRestore(this.activity);
                Audio95503.loadInitialPlaylist(this.activity);
            }
        }

        Audio95503.finishServiceConnect(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceConnected = false;
    }
}
