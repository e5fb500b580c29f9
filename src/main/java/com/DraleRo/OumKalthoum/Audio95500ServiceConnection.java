/*
 * Runs when the Audio95500 activity binds its AudioService. The service taken from the binder is
 * stored in the activity, and then the seek bar and the paused blink are updated. The two
 * playlists are then reconciled so that the activity and the service hold the same one. After
 * that, a pending fresh-start restore of the list view runs once, and the mode indicators refresh
 * on every connect. Disconnect only lowers serviceBound.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the player service, refreshes the UI and then reconciles the activity's playlist
 * with the service's.
 */
final class Audio95500ServiceConnection
    implements ServiceConnection
{
    final Audio95500 audio;

    Audio95500ServiceConnection(Audio95500 audio)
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
        // The paused state is applied after the general UI update so that it overrides it.
        if (audio.audioService.getState() == PlayerState.Paused)
            audio.startTimeBlink();
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // A non-empty service playlist wins only if it differs. The activity adopts it,
            // restarts at the stored position and hands it to the adapter.
            if (playlist != null && playlist.size() != 0)
            {
                // The service's list replaces the activity's only when isCopyOf returns true for
                // it; otherwise the activity keeps its own list and the service is left untouched.
                if (audio.playlist.isCopyOf(playlist))
                {
                    audio.playlist = playlist;
                    // refresh and setAutoPlay follow every playlist change, and autoPlayEnabled is
                    // a static of Audio95500, so the same setting reaches the service from any
                    // activity instance.
                    audio.audioService.refresh();
                    audio.audioService.setAutoPlay(Audio95500.autoPlayEnabled);
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    // The adapter is null before a list adapter is set; then only the activity and
                    // the service share the adopted list.
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                // If the service has a null or empty playlist, the activity's own list is pushed
                // to it and played.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(Audio95500.autoPlayEnabled);
            }
            // Saved position and list state are restored only on a fresh start, after the playlist
            // is settled.
            if (audio.freshStart)
            {
                audio.refreshList(audio.getListView());
                // Cleared so that later reconnects of the same activity instance skip restoring
                // the list.
                audio.freshStart = false;
            }
        }
        // Runs on every connect, even when the activity has no playlist.
        audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared. audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
