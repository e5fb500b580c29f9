/*
 * On connect, stores the bound AudioService on Audio94038, updates the seek bar and restarts the
 * time blink if the player is paused. Then it reconciles playlists: the service adopts the
 * activity's playlist when it has none, and the activity adopts the service's when isCopyOf holds.
 * After that it runs the one-time initial list refresh and redraws the shuffle and repeat
 * indicators. Disconnect only clears serviceBound and leaves audioService holding the old
 * reference.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio94038 to the playback service and reconciles its playlist with the service's.
 */
final class PlaybackConnection94038 implements ServiceConnection
{
    final Audio94038 activity;

    PlaybackConnection94038(final Audio94038 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service)
    {
        // The binder must be a ServiceBinder holding an AudioService, or the cast throws
        // ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        // A paused service starts the time blink, as a Paused broadcast does.
        if (activity.audioService.getState() == PlayerState.Paused && activity.progressTimer != null)
        {
            activity.progressTimer.start();
        }
        // A null playlist skips the sync and the initial refresh, but the shuffle and repeat
        // indicators below are still updated.
        if (activity.playlist != null && activity.audioService != null)
        {
            final Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An empty service takes this playlist; a differing service playlist replaces ours.
            if (servicePlaylist == null || servicePlaylist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio94038.autoPlayEnabled);
            }
            else if (activity.playlist.isCopyOf(servicePlaylist))
            {
                // Reached only when isCopyOf holds. When it does not, neither playlist is changed
                // and no refresh is sent. The adapter is repointed so the list shows the same
                // Playlist object the service uses.
                activity.playlist = servicePlaylist;
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio94038.autoPlayEnabled);
                final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // On a fresh start the list is refreshed (which may auto-play) and the flag cleared.
            if (activity.needsInitialSync)
            {
                activity.refreshList(activity.getListView());
                // Cleared after the refresh so that later reconnects do not refresh again.
                activity.needsInitialSync = false;
            }
        }
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name)
    {
        activity.serviceBound = false;
    }
}
