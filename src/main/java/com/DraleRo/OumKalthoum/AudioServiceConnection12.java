/*
 * Connects the activity to the playback service. On connect it stores the service, updates the
 * seek bar, starts the time blinking if playback is paused, and reconciles the activity's playlist
 * with the one the service holds. On disconnect it only clears audioServiceBound.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection12 implements ServiceConnection {
    final Audio95415 audio;

    AudioServiceConnection12(Audio95415 audio) {
        this.audio = audio;

    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder whose getService returns an AudioService; any other
        // binder throws ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder) ibinder).getService();
        audio.audioServiceBound = true;
        audio.updateSeekBar();
        if (audio.audioService.getState() == PlayerState.Paused)
            audio.startTimeBlinking();
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // When the service already holds a non-empty playlist, the activity adopts the
                // service's instance only if its own list is a copy of it; otherwise neither side
                // changes.
                if (audio.playlist.isCopyOf(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    audio.audioService.setAutoPlay(Audio95415.autoPlayEnabled);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else {
                // An absent or empty service playlist is replaced by the activity's list, then
                // refreshed, with auto-play applied.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(Audio95415.autoPlayEnabled);
            }
            // A pending resumeOnConnect request refreshes the list view once and is then cleared,
            // so a later reconnect does not repeat it.
            if (audio.resumeOnConnect) {
                audio.updateList(audio.getListView());
                audio.resumeOnConnect = false;
            }
        }
        audio.updateIndicators();
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        audio.audioServiceBound = false;
    }
}
