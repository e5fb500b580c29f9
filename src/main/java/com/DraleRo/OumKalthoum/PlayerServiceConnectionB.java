package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Called when connection with player service is established and when it breaks.
 */
final class PlayerServiceConnectionB implements ServiceConnection {
    final Audio95502 audio;

    PlayerServiceConnectionB(Audio95502 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        AudioService localPlayService;
        Playlist temp;
        PlaylistAdapter adapter;

        // A binder that is not a ServiceBinder makes this cast throw ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.audioServiceBound = true;

        audio.onAudioServiceConnected();

        if (audio.audioService.getState() == PlayerState.Paused)
            audio.startTimeBlink();

        // Set the audio service playlist
        if ((audio.playlist != null) && (audio.audioService != null)) {
            // Check if the service already holds a playlist
            temp = audio.audioService.getPlaylist();
            // A service playlist with zero items is treated as absent, and the app playlist is
            // handed to the service.
            if ((temp != null) && (temp.size() != 0)) { // If there is a playlist in service,

                // On a mismatch, the service playlist is kept: the activity takes it over,
                // playback stops, and the adapter shows it.
                if (audio.playlist.isCopyOf(temp)) {
                    audio.playlist = temp; // Use playlist from service

                    localPlayService = audio.audioService;
                    audio.audioService.refresh();
                    localPlayService.setAutoPlay(Audio95502.autoPlayEnabled);

                    adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(temp);
                }
            } else {// If the service has no playlist, use the app Playlist
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                localPlayService = audio.audioService;
                localPlayService.setAutoPlay(Audio95502.autoPlayEnabled);
            }

            // Reached only when both the playlist and the service are non-null.
            if (audio.playOnConnect) {
                audio.refreshList(audio.getListView());
                audio.playOnConnect = false;
            }
        }

        // Called on every connection, regardless of the playlist branch taken.
        audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The audioService field is not cleared; only the bound flag changes.
        audio.audioServiceBound = false;
    }
}
