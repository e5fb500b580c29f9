package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and aligns the two playlists once connected.
 */
final class PlayerPlaybackConnection implements ServiceConnection {
    final Audio94056 activity;

    PlayerPlaybackConnection(final Audio94056 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className,
            final IBinder binder) {
        // The cast requires the binder to be a ServiceBinder wrapping an AudioService.
        activity.audioService = (AudioService) ((ServiceBinder)binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();

        // Show paused state
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.progressTimer.start();
        }

        // Without an activity playlist the alignment is skipped, but caches are still
        // synchronised.
        if (activity.playlist != null && activity.audioService != null) {
            final Playlist playlist = activity.audioService.getPlaylist();

            // A null or empty service playlist means the service has nothing yet, so the
            // activity's playlist is handed over instead.
            if (playlist != null && playlist.size() != 0) {
                // Only update playlist from service if it has changed
                if (activity.playlist.isCopyOf(playlist)) {
                    // After this both sides refer to the service's playlist object.
                    activity.playlist = playlist;

                    // Refresh the service and select the current track
                    activity.audioService.refresh();
                    activity.audioService.setAutoPlay(Audio94056.autoPlayEnabled);

                    final PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();

                    if (adapter != null) {
                        // Keeps the list rows in step with the adopted playlist.
                        adapter.setPlaylist(playlist);
                    }
                }
            }
            else {
                // Service has no playlist yet: hand over the activity's playlist
                activity.audioService.setPlaylist(activity.playlist);

                // Refresh the service and select the current track
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio94056.autoPlayEnabled);
            }


            if (activity.needsListRefresh) {
                // Scroll list to currently playing item
                activity.updateListAdapter(activity.getListView());

                // Highlight currently playing item
                activity.needsListRefresh = false;
            }
        }

        // Runs on every connect, so the indicators follow the modes just read.
        activity.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Only the bound flag is reset. audioService keeps its reference.
        activity.serviceBound = false;
    }
}
