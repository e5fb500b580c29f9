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
        // The binder must be a ServiceBinder wrapping an AudioService, or the casts throw
        // ClassCastException.
        activity.audioService = (AudioService)((ServiceBinder) service).getService();
        activity.audioServiceBound = true;
        activity.updateSeekBar();
        Audio94037.access$4000();
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio94037.access$6800(activity);
        }
        if (!(activity.playlist == null || activity.audioService == null)) {
            Playlist playlist = activity.audioService.getPlaylist();
            // An absent or empty service playlist is replaced by this activity's playlist.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                AudioService audioService = activity.audioService;
                audioService.setClientTag(Audio94037.access$4800());
            } else if (activity.playlist.hasSameItems(playlist)) {
                activity.playlist = playlist;
                activity.audioService.notifyPlaylistChanged();
                AudioService audioService = activity.audioService;
                audioService.setClientTag(Audio94037.access$4800());
                Audio94037.access$4800();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Audio94037.access$4800();
            // The scroll to the current item runs only after the playlist has been settled above.
            if (activity.needsScrollToCurrent) {
                Audio94037.access$7600(activity);
                Audio94037.access$7700(activity);
            }
        }
        Audio94037.access$7100(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // Only the bound flag is cleared, and audioService keeps its last reference.
        activity.audioServiceBound = false;
    }
}
