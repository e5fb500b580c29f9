package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Called when connection with player service is established and when it breaks.
 */
final class PlayerServiceConnection2 implements ServiceConnection {
    final Audio95501 audio;

    PlayerServiceConnection2(Audio95501 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        AudioService localPlayService;
        Playlist temp;
        PlaylistAdapter adapter;

        // The binder must be a ServiceBinder; any other binder throws ClassCastException here.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.audioServiceBound = true;

        audio.onAudioServiceConnected();

        if (audio.audioService.getState() == PlayerState.Paused)
            audio.startTimeBlink();

        // Set the audio service playlist
        if ((audio.playlist != null) && (audio.audioService != null)) {
            // Check if the service already holds a playlist
            temp = audio.audioService.getPlaylist();
            // An empty service playlist counts as none, so the app playlist is pushed to the
            // service instead.
            if ((temp != null) && (temp.size() != 0)) { // If there is a playlist in service,

                // When the playlists differ, the service's playlist wins: the activity adopts it,
                // playback stops, and the adapter is switched to it.
                if (audio.playlist.isCopyOf(temp)) {
                    audio.playlist = temp; // Use playlist from service

                    localPlayService = audio.audioService;
                    audio.audioService.refresh();
                    localPlayService.setAutoPlay(Audio95501.autoPlayEnabled);

                    adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(temp);
                }
            } else {// If the service has no playlist, use the app Playlist
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                localPlayService = audio.audioService;
                localPlayService.setAutoPlay(Audio95501.autoPlayEnabled);
            }

            // playOnConnect is acted on only when both a playlist and the service are present.
            if (audio.playOnConnect) {
                audio.refreshList(audio.getListView());
                audio.playOnConnect = false;
            }
        }

        // Runs on every connect, whether or not a playlist was handled.
        audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService keeps its reference; only this flag records the disconnect.
        audio.audioServiceBound = false;
    }
}
