/*
 * Connection callback for the audio service. On connect it stores the service, marks it bound,
 * refreshes the playback controls and starts the progress ticker if the player is paused. It then
 * reconciles playlists. The service adopts the activity's playlist when it has none, and the
 * activity adopts the service's object when both describe the same playlist. A service holding an
 * unrelated playlist is left alone. The mode indicators are refreshed last, and a disconnect only
 * clears serviceBound while keeping the audioService reference.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95482$PlayerConnection implements ServiceConnection {
    final Audio95482 activity;

    Audio95482$PlayerConnection(Audio95482 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder; any other binder fails here with ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updatePlaybackUi();
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startProgressTicker();
        }
        // audioService was assigned just above, so in practice only a null activity playlist skips
        // the reconciliation.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An empty or missing service playlist is replaced with this activity's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio95482.autoPlayEnabled);
            } else if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                // The activity, service and adapter then share one instance.
                activity.playlist = servicePlaylist;
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio95482.autoPlayEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // The first-launch sync runs here only when the activity already has a playlist;
            // otherwise needsInitialSync stays set for a later bindListAdapter call.
            if (activity.needsInitialSync) {
                activity.bindListAdapter(activity.getListView());
                activity.needsInitialSync = false;
            }
        }
        activity.updateModeIndicators();
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
