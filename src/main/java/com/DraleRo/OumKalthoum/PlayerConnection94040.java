/*
 * On connect, stores the bound AudioService on Audio94040, marks it connected, updates the
 * playback UI and starts controlsHelper if the player is paused. It then reconciles playlists: an
 * empty service takes the activity's playlist, and when isCopyOf holds the activity adopts the
 * service's. Any pending list update runs once, then the shuffle and repeat indicators are
 * redrawn. Disconnect only clears serviceConnected.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio94040 to the playback service and reconciles its playlist with the service's.
 */
final class PlayerConnection94040 implements ServiceConnection {
    final Audio94040 audioPlayer;

    PlayerConnection94040(Audio94040 audio) {
        audioPlayer = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder holding an AudioService, or the casts throw
        // ClassCastException.
        ServiceBinder servbind = (ServiceBinder) service;
        audioPlayer.audioService = (AudioService) servbind.getService();
        audioPlayer.serviceConnected = true;
        audioPlayer.updatePlaybackUi();
        // A paused service gets the same ticker handling as a Paused broadcast.
        if (audioPlayer.audioService.getState() == PlayerState.Paused) {
            audioPlayer.controlsHelper.start();
        }
        // A null playlist skips reconciliation and the pending list update; the indicators are
        // still refreshed below.
        if (audioPlayer.playlist != null && audioPlayer.audioService != null) {
            Playlist servicePL = audioPlayer.audioService.getPlaylist();
            // An empty service takes this playlist; a differing service playlist replaces ours.
            if (servicePL == null || servicePL.size() == 0) {
                audioPlayer.audioService.setPlaylist(audioPlayer.playlist);
                audioPlayer.audioService.refresh();
                audioPlayer.audioService.setAutoPlay(Audio94040.autoPlayEnabled);
            }
            else if (audioPlayer.playlist.isCopyOf(servicePL)) {
                // Reached only when isCopyOf holds. When it is false, neither playlist changes and
                // no refresh is sent.
                audioPlayer.playlist = servicePL;
                audioPlayer.audioService.refresh();
                audioPlayer.audioService.setAutoPlay(Audio94040.autoPlayEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter) audioPlayer.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePL);
                }
            }
            // On a fresh start the list is refreshed (which may auto-play) and the flag cleared.
            if (audioPlayer.pendingListScroll) {
                audioPlayer.updateListAdapter(audioPlayer.getListView());
                // Cleared after the update so that later reconnects skip it.
                audioPlayer.pendingListScroll = false;
            }
        }
        audioPlayer.updateShuffleIndicator(audioPlayer.getShuffleMode());
        audioPlayer.updateRepeatIndicator(audioPlayer.getRepeatMode());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        audioPlayer.serviceConnected = false;
    }
}
