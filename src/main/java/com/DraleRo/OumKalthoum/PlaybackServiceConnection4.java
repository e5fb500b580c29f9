/*
 * Handles the playback service binding for Audio95487. On connect it stores the service, marks it
 * bound, refreshes the seek bar, starts the progress timer if playback is paused, and reconciles
 * the activity's playlist with the service's. It runs any pending initial list scroll once, then
 * updates the shuffle and repeat indicators. Disconnect clears only the bound flag.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4 implements ServiceConnection {
    final Audio95487 audio;

    PlaybackServiceConnection4(Audio95487 audio95487)
    {
        super();

        this.audio = audio95487;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {

        ServiceBinder servicebinder;


        // The binder must be a ServiceBinder; any other type throws ClassCastException.
        servicebinder = (ServiceBinder)ibinder;
        this.audio.audioService = (AudioService)servicebinder.getService();
        this.audio.isServiceBound = true;

        // Runs after audioService is assigned, so the seek bar update can see the bound service.
        this.audio.updateSeekBar();

        // A paused service starts the time blink, as a Paused broadcast does.
        if(this.audio.audioService.getState() == PlayerState.Paused)
        {
            this.audio.progressTimer.start();
        }

        // Playlist syncing is skipped when the activity has no playlist.
        if(this.audio.playlist != null && this.audio.audioService != null)
        {
        	Playlist playlist;


            playlist = this.audio.audioService.getPlaylist();

            // An empty or missing service playlist receives the activity's playlist, and autoplay
            // comes from the static setting.
            if(playlist == null || playlist.size() == 0)
            {

                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(Audio95487.autoPlayEnabled);

            } else
            if(this.audio.playlist.isSamePlaylist(playlist))
            {
                // For the same playlist, the activity adopts the service's instance and the
                // adapter is rebound to it. A different non-empty service playlist is left as it
                // is.
                this.audio.playlist = playlist;
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(Audio95487.autoPlayEnabled);


                PlaylistAdapter playlistadapter;


                playlistadapter = (PlaylistAdapter)this.audio.getListAdapter();
                if(playlistadapter != null)
                {
                    playlistadapter.setPlaylist(playlist);
                }
            }


            // The pending scroll runs at most once; clearing the flag keeps later reconnects from
            // scrolling again.
            if(this.audio.pendingInitialScroll)
            {
                this.audio.refreshList(this.audio.getListView());
                this.audio.pendingInitialScroll = false;
            }
        }

        // Indicators are updated on every connect, whether or not a playlist was synced.
        this.audio.updateShuffleIndicator(this.audio.getShuffleMode());
        this.audio.updateRepeatIndicator(this.audio.getRepeatMode());

    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        this.audio.isServiceBound = false;
    }
}
