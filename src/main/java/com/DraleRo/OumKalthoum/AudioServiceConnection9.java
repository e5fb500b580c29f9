/*
 * Links the activity to its audio service on bind: it stores the service, refreshes the seek bar
 * and mode indicators, and reconciles the activity's playlist with the one the service holds.
 * Unbinding only clears the bound flag; the service reference stays set.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection9 implements ServiceConnection {
    final Audio94037 activity;

    AudioServiceConnection9(Audio94037 audio94037) {
        activity = audio94037;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioService = (AudioService)((ServiceBinder) service).getService();
        activity.audioServiceBound = true;
        activity.updateSeekBar();
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.blinkCurrentTime();
        }
        if (!(activity.playlist == null || activity.audioService == null)) {
            Playlist playlist = activity.audioService.getPlaylist();
            // An empty service takes the activity's playlist; a service holding a copy of it wins,
            // and the activity and adapter switch to the service's instance. A service holding
            // some other playlist is left as it is.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                AudioService audioService = activity.audioService;
                audioService.setAutoPlay(Audio94037.autoPlayEnabled);
            } else if (activity.playlist.isCopyOf(playlist)) {
                activity.playlist = playlist;
                activity.audioService.refresh();
                AudioService audioService = activity.audioService;
                audioService.setAutoPlay(Audio94037.autoPlayEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // The scroll request is served once and then cleared, so later reconnects do not
            // scroll again unless needsScrollToCurrent is set anew.
            if (activity.needsScrollToCurrent) {
                activity.updateListAdapter(activity.getListView());
                activity.needsScrollToCurrent = false;
            }
        }
        activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        activity.audioServiceBound = false;
    }
}
