/*
 * Wires Audio94048 to the audio service once it is bound. It stores the service, refreshes the
 * seek bar, starts the time blink if the service is paused, and reconciles the player's playlist
 * with the service's. It then updates the shuffle and repeat indicators. The disconnect path only
 * clears serviceConnected.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection5 implements ServiceConnection {
    final Audio94048 player;

    PlayerServiceConnection5(Audio94048 player2) {
        this.player = player2;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to a ServiceBinder wrapping an AudioService; any other binder type
        // throws ClassCastException.
        this.player.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.player.serviceConnected = true;
        this.player.refreshSeekBar();
        // A paused service starts the time blink, as a Paused broadcast does.
        if (this.player.audioService.getState() == PlayerState.Paused) {
            this.player.timeUpdater.start();
        }
        if (!(this.player.playlist == null || this.player.audioService == null)) {
            Playlist serviceList = this.player.audioService.getPlaylist();
            // A service whose playlist is missing or empty takes the player's playlist, which is
            // then refreshed and given the autoPlay setting.
            if (serviceList == null || serviceList.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.refresh();
                AudioService audioService = this.player.audioService;
                audioService.setAutoPlay(Audio94048.autoPlayEnabled);
            } else if (this.player.playlist.isCopyOf(serviceList)) {
                this.player.playlist = serviceList;
                this.player.audioService.refresh();
                AudioService audioService2 = this.player.audioService;
                audioService2.setAutoPlay(Audio94048.autoPlayEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter) this.player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // On the initial load the list is refreshed (which may auto-play) and initialLoad cleared,
            // when the player has a playlist.
            if (this.player.initialLoad) {
                this.player.updateListAdapter(this.player.getListView());
                this.player.initialLoad = false;
            }
        }
        // Runs whether or not the player has a playlist.
        this.player.updateShuffleIndicator(this.player.getShuffleMode());
        this.player.updateRepeatIndicator(this.player.getRepeatMode());
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        this.player.serviceConnected = false;
    }
}
