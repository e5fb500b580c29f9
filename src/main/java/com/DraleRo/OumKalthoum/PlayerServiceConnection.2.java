package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the player service, refreshes the UI and then reconciles the activity's playlist
 * with the service's.
 */
final class PlayerServiceConnection
    implements ServiceConnection
{
    final Audio95500 audio;

    PlayerServiceConnection(Audio95500 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder. Any other binder throws ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        Audio95500.updatePlaybackUi();
        // The paused state is applied after the general UI update so that it overrides it.
        if (audio.audioService.getState() == PlayerState.Paused)
            Audio95500.onServicePaused(audio);
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // A non-empty service playlist wins only if it differs. The activity adopts it,
            // restarts at the stored position and hands it to the adapter.
            if (playlist != null && playlist.size() != 0)
            {
                if (audio.playlist.isDifferent(playlist))
                {
                    audio.playlist = playlist;
                    audio.audioService.start();
                    audio.audioService.playAt(Audio95500.getPlaylistPosition());
                    Audio95500.getPlaylistPosition();
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null)
                        adapter.updatePlaylist(playlist);
                }
            } else
            {
                // If the service has a null or empty playlist, the activity's own list is pushed
                // to it and played.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.start();
                audio.audioService.playAt(Audio95500.getPlaylistPosition());
            }
            Audio95500.getPlaylistPosition();
            // Saved position and list state are restored only on a fresh start, after the playlist
            // is settled.
            if (audio.freshStart)
            {
                Audio95500.restoreAudioPosition(audio);
                Audio95500.restoreListState(audio);
            }
        }
        // Runs on every connect, even when the activity has no playlist.
        Audio95500.onAudioServiceReady(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared. audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
