/*
 * Connects the Audio95472 screen to the AudioService once the service is bound. It stores the
 * service, sets the bound flag, refreshes the seek bar and, if the player is paused, starts the
 * progress ticker. It then reconciles the screen's playlist with the service's and redraws the
 * shuffle and repeat indicators from the current modes. Disconnecting only clears the bound flag.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {
    final Audio95472 activity;

    PlaylistServiceConnection(Audio95472 audio95472) {
        this.activity = audio95472;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.progressTicker.start();
        }
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A missing or empty service playlist means nothing is loaded, so the screen's list is
            // pushed to the service. If the service holds a copy, the screen switches to the
            // service's instance and its adapter follows. A different non-empty service playlist
            // is left unchanged.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio95472.autoPlayEnabled);
            } else if (this.activity.playlist.isCopyOf(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(Audio95472.autoPlayEnabled);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // The list, with its auto-play rule, is set up only on the first load after binding.
            if (this.activity.needsInitialLoad) {
                this.activity.refreshList(this.activity.getListView());
                this.activity.needsInitialLoad = false;
            }
        }
        // This runs even when the screen has no playlist, so the indicators are redrawn after
        // every bind.
        this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.serviceBound = false;
    }
}
