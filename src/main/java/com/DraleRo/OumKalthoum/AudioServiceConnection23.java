/*
 * Binds the Audio95499 screen to a running AudioService. On connect it stores the service, marks
 * it bound, refreshes progress and mode icons, starts the time blink when the service is paused,
 * and reconciles playlists. If the service has no list, it takes the screen's. If the screen's
 * list is a copy of the service's, the screen and its adapter switch to the service's instance. On
 * disconnect only serviceBound is cleared and audioService keeps its last value.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection23 implements ServiceConnection {
    final Audio95499 owner;

    AudioServiceConnection23(Audio95499 audio) {
        this.owner = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder that wraps an AudioService, otherwise the casts throw
        // ClassCastException.
        this.owner.audioService = (AudioService)((ServiceBinder)service).getService();
        this.owner.serviceBound = true;
        this.owner.updateProgressUi();
        // A paused service starts the time blink, as a Paused broadcast does.
        if (this.owner.audioService.getState() == PlayerState.Paused) {
            this.owner.blinkCurrentTime();
        }
        Playlist serviceList;
        int startIndex;
        // With no screen playlist the service keeps its own list, and the one-time list load below
        // is skipped too.
        if (!(this.owner.playlist == null || this.owner.audioService == null)) {
            serviceList = this.owner.audioService.getPlaylist();
            if (serviceList == null || serviceList.size() == 0) {
                this.owner.audioService.setPlaylist(this.owner.playlist);
                this.owner.audioService.refresh();
                this.owner.audioService.setAutoPlay(Audio95499.autoPlayEnabled);
            } else if (this.owner.playlist.isCopyOf(serviceList)) {
                // Sharing one instance means later changes made through either side affect the
                // same object. Lists that differ and are both non-empty are left as they are.
                this.owner.playlist = serviceList;
                this.owner.audioService.refresh();
                this.owner.audioService.setAutoPlay(Audio95499.autoPlayEnabled);
                PlaylistAdapter showPlaylist = (PlaylistAdapter) this.owner.getListAdapter();
                if (showPlaylist != null) {
                    showPlaylist.setPlaylist(serviceList);
                }
            }
            // initialLoad limits the list view update to the first connect that has a playlist.
            if (this.owner.initialLoad) {
                this.owner.updateList(this.owner.getListView());
                this.owner.initialLoad = false;
            }
        }
        this.owner.updateModeIcons();
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.owner.serviceBound = false;
    }
}
