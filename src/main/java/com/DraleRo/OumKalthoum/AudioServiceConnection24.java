package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles the connection lifecycle for the main playback service.
 */
final class AudioServiceConnection24 implements ServiceConnection {

    final Audio94036 owner;

    AudioServiceConnection24(Audio94036 owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder. Both fields are set before the refresh calls below
        // run.
        this.owner.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.owner.audioServiceBound = true;

        this.owner.updateSeekBar();
        Audio94036.refreshState();

        PlayerState state = this.owner.audioService.getPlayerState();
        // Only a Paused player triggers resumePlayback.
        if (state == PlayerState.Paused) {
            Audio94036.resumePlayback(this.owner);
        }

        if (this.owner.playlist != null && this.owner.audioService != null) {
            Playlist servicePlaylist = this.owner.audioService.getPlaylist();

            // A null or empty service playlist receives the activity's list, reloaded at the
            // stored position. A differing one replaces the activity's playlist and the adapter's.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.owner.audioService.setPlaylist(this.owner.playlist);
                this.owner.audioService.reload();
                this.owner.audioService.setPlayPosition(Audio94036.getListPosition());
            } else if (this.owner.playlist.isDifferentFrom(servicePlaylist)) {
                this.owner.playlist = servicePlaylist;
                this.owner.audioService.reload();
                this.owner.audioService.setPlayPosition(Audio94036.getListPosition());
                Audio94036.getListPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) this.owner.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            Audio94036.getListPosition();
            // Only when needsScrollToCurrent is set, the saved scroll is restored first and then
            // the list jumps to the current track.
            if (this.owner.needsScrollToCurrent) {
                Audio94036.restoreScrollPosition(this.owner);
                Audio94036.scrollToCurrentTrack(this.owner);
            }
        }

        Audio94036.refreshUi(this.owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // audioService is kept, so only audioServiceBound marks the connection as gone.
        this.owner.audioServiceBound = false;
    }
}
