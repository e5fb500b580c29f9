/*
 * Connects the Audio95498 screen to AudioService. It stores the service, sets serviceConnected,
 * updates the seek bar and starts the time blink when the service is paused. Playlists are
 * reconciled in the same way on each connect: an empty service list takes the screen's list, and a
 * service list that the screen's list copies replaces the screen's reference and the adapter's
 * list. onServiceReady runs on every connect, with or without a playlist.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6 implements ServiceConnection {
    final Audio95498 owner;

    AudioServiceConnection6(Audio95498 audio) {
        this.owner = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder that wraps an AudioService, otherwise the casts throw
        // ClassCastException.
        this.owner.audioService = (AudioService)((ServiceBinder)service).getService();
        this.owner.serviceConnected = true;
        this.owner.updateSeekBar();
        // A paused service starts the time blink, as a Paused broadcast does.
        if (this.owner.audioService.getState() == PlayerState.Paused) {
            Audio95498.startTimeBlink(this.owner);
        }
        Playlist serviceList;
        int startIndex;
        // Without a screen playlist, reconciliation and the shuffle and seek restore are all
        // skipped.
        if (!(this.owner.playlist == null || this.owner.audioService == null)) {
            serviceList = this.owner.audioService.getPlaylist();
            if (serviceList == null || serviceList.size() == 0) {
                this.owner.audioService.setPlaylist(this.owner.playlist);
                this.owner.audioService.refresh();
                this.owner.audioService.setAutoPlay(Audio95498.autoPlayEnabled);
            } else if (this.owner.playlist.isCopyOf(serviceList)) {
                // Both sides now hold one object, so an edit through either one is seen by the
                // other.
                this.owner.playlist = serviceList;
                this.owner.audioService.refresh();
                this.owner.audioService.setAutoPlay(Audio95498.autoPlayEnabled);
                PlaylistAdapter showPlaylist = (PlaylistAdapter) this.owner.getListAdapter();
                if (showPlaylist != null) {
                    showPlaylist.setPlaylist(serviceList);
                }
            }
            // This method never clears needsInitialScroll, so the shuffle refresh and seek restore
            // run again on every connect while the flag stays true.
            if (this.owner.needsInitialScroll) {
                Audio95498.refreshShuffle(this.owner);
                Audio95498.restoreSeekPosition(this.owner);
            }
        }
        Audio95498.onServiceReady(this.owner);
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.owner.serviceConnected = false;
    }
}
