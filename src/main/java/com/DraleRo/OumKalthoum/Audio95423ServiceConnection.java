/*
 * On binding, stores the playback service in the activity and updates the seek bar, then
 * reconciles the activity's playlist with the service's. When the service list equals the
 * activity's, the activity adopts the service's own instance. When the service list is empty or
 * null, the service receives the activity's list. Both paths refresh the service and apply the
 * static auto-play setting, while a non-empty, different service list is left alone. The list view
 * is populated once, guarded by initialLoad, and indicators update on every connect. Disconnection
 * only clears serviceBound.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95423ServiceConnection
implements ServiceConnection {
    final Audio95423 audio;

    Audio95423ServiceConnection(Audio95423 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws.
        this.audio.audioService = (AudioService)((ServiceBinder)service).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        // A paused service makes the time blink before the playlist is synced.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.blinkCurrentTime();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist serviceList = this.audio.audioService.getPlaylist();
            if (serviceList != null && serviceList.size() != 0) {
                if (this.audio.playlist.isCopyOf(serviceList)) {
                    // Adopting the service's instance makes the activity, service and adapter
                    // share one list object, so the adapter is repointed too.
                    this.audio.playlist = serviceList;
                    this.audio.audioService.refresh();
                    this.audio.audioService.setAutoPlay(Audio95423.autoPlayEnabled);
                    PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            } else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(Audio95423.autoPlayEnabled);
            }
            // The list, with its auto-play rule, is set up only on the initial load.
            if (this.audio.initialLoad) {
                this.audio.populateList(this.audio.getListView());
                this.audio.initialLoad = false;
            }
        }
        // Runs even when the activity has no playlist, so indicators reflect the newly bound
        // service.
        this.audio.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
    }
}
