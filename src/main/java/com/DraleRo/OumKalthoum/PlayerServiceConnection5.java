package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service and reconciles its playlist with the player's.
 */
final class PlayerServiceConnection5 implements ServiceConnection {
    final Audio94048 player;

    PlayerServiceConnection5(Audio94048 player2) {
        this.player = player2;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.player.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.player.serviceConnected = true;
        this.player.refreshSeekBar();
        Audio94048.updatePlayerViews();
        // A paused service is reflected in the views right after connecting.
        if (this.player.audioService.getState() == PlayerState.Paused) {
            this.player.updatePausedState();
        }
        if (!(this.player.playlist == null || this.player.audioService == null)) {
            Playlist serviceList = this.player.audioService.getPlaylist();
            // A missing or empty service playlist takes the player's and reloads. A service
            // playlist that differs wins instead and replaces the player's and the adapter's
            // playlist.
            if (serviceList == null || serviceList.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.refresh();
                AudioService audioService = this.player.audioService;
                Audio94048 audio94048 = this.player;
                audioService.setPlayOrder(Audio94048.getPlayOrder());
            } else if (this.player.playlist.differsFrom(serviceList)) {
                this.player.playlist = serviceList;
                this.player.audioService.refresh();
                AudioService audioService2 = this.player.audioService;
                Audio94048 audio940482 = this.player;
                audioService2.setPlayOrder(Audio94048.getPlayOrder());
                Audio94048 audio940483 = this.player;
                Audio94048.getPlayOrder();
                PlaylistAdapter adapter = (PlaylistAdapter) this.player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Audio94048 audio940484 = this.player;
            Audio94048.getPlayOrder();
            // Saved state is restored and seek updates start only on the initial load, and only
            // when the player has a playlist.
            if (this.player.initialLoad) {
                this.player.loadSavedState();
                this.player.startSeekUpdates();
            }
        }
        this.player.updateConnectionState();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared. audioService keeps the old reference.
        this.player.serviceConnected = false;
    }
}
