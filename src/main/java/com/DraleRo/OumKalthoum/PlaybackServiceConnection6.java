/*
 * Wires Audio94041 to the playback service on binding: it stores the service, syncs the seek bar
 * and paused blink, and reconciles the player's playlist with the service's. It then runs any
 * deferred startup list update and refreshes the shuffle and repeat indicators.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection6 implements ServiceConnection {
    final Audio94041 audioPlayer;

    PlaybackServiceConnection6(Audio94041 audio) {
        audioPlayer = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder servbind = (ServiceBinder) service;
        audioPlayer.audioService = (AudioService) servbind.getService();
        // The service and flag are set first, because the seek bar update and the later steps read
        // them from the player.
        audioPlayer.serviceBound = true;

        audioPlayer.updateSeekBar();

        // A paused service starts the current-time blink right away.
        if (audioPlayer.audioService.getState() == PlayerState.Paused) {
            audioPlayer.blinkCurrentTime();
        }

        if (audioPlayer.playlist != null && audioPlayer.audioService != null) {
            Playlist servicePL = audioPlayer.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the player's playlist and
            // autoplay setting.
            if (servicePL == null ||  servicePL.size() == 0) {
                audioPlayer.audioService.setPlaylist(audioPlayer.playlist);
                audioPlayer.audioService.refresh();
        		audioPlayer.audioService.setAutoPlay(Audio94041.autoPlayEnabled);
            }
            else if (audioPlayer.playlist.isCopyOf(servicePL)) {
                audioPlayer.playlist = servicePL;
                audioPlayer.audioService.refresh();
        		audioPlayer.audioService.setAutoPlay(Audio94041.autoPlayEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter) audioPlayer.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePL);
                }
            }
            // The deferred startup list update runs at most once, and only when a playlist exists.
            if (audioPlayer.startupPending) {
                audioPlayer.updateList(audioPlayer.getListView());
                audioPlayer.startupPending = false;
            }
        }
        // The indicators are refreshed on every connect, even when the player has no playlist.
        audioPlayer.updateShuffleIndicator(audioPlayer.getShuffleMode());
        audioPlayer.updateRepeatIndicator(audioPlayer.getRepeatMode());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the player still holds the last service reference.
        audioPlayer.serviceBound = false;
    }
}
