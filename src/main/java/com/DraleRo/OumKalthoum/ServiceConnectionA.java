/*
 * Connects the owner to the audio playback service. On connect it stores the service, marks it
 * bound, updates the seek bar and sets up blinking when playback is paused. It then reconciles
 * playlists: an empty or missing service playlist gets the owner's, and a service playlist that is
 * a copy of the owner's replaces the owner's and the adapter's. On the first connection after load
 * it also redraws the list, and it always refreshes the mode icons. Disconnect only clears bound.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            Audio95413, AudioService, ServiceBinder, Playlist, 
//            PlaylistAdapter, PlayerState

final class ServiceConnectionA
    implements ServiceConnection
{

    final Audio95413 owner;

    ServiceConnectionA(Audio95413 audio95413)
    {
        owner = audio95413;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        owner.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        owner.bound = true;
        owner.updateSeekBar();
        // A paused service starts the current-time blink when the connection is made.
        if (owner.audioService.getState() == PlayerState.Paused)
        {
            Audio95413.blinkCurrentTime(owner);
        }
        if (owner.playlist != null && owner.audioService != null)
        {
            Playlist servicePlaylist = owner.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0)
            {
                // Adopting the service's instance lets the owner and the service hold the same
                // playlist object. A non-empty service playlist that is not a copy is left alone,
                // and the owner keeps its own.
                if (owner.playlist.isCopyOf(servicePlaylist))
                {
                    owner.playlist = servicePlaylist;
                    owner.audioService.refresh();
                    owner.audioService.setAutoPlay(Audio95413.autoPlayEnabled);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)owner.getListAdapter();
                    if (playlistadapter != null)
                    {
                        playlistadapter.setPlaylist(servicePlaylist);
                    }
                }
            } else
            {
                // The service has no usable playlist, so it is given the owner's playlist and then
                // refreshed, and auto-play follows the owner's static setting.
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refresh();
                owner.audioService.setAutoPlay(Audio95413.autoPlayEnabled);
            }
            // initialLoad gates the list redraw so that it happens on the connection that follows
            // loading.
            if (owner.initialLoad)
            {
                Audio95413.refreshListView(owner, owner.getListView());
                Audio95413.clearInitialLoad(owner);
            }
        }
        Audio95413.updateModeIcons(owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        owner.bound = false;
    }
}
