/*
 * Wires the activity to the playback service once bound: stores the service, refreshes the seek
 * bar, starts the time blink when paused, and reconciles playlists. If the service has no
 * playlist, the activity's own is handed over; if the service's list is a copy of the activity's,
 * the activity adopts the service's instance and the list adapter is pointed at it, so both share
 * one object. Those two cases also call refresh and apply the auto-play setting, and a pending
 * list sync then runs.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection8 implements ServiceConnection
{
    final Audio95414 audio;
    
    PlaybackServiceConnection8(Audio95414 audio95414)
    {
        audio = audio95414;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.bound = true;

        audio.refreshSeekBar();
        

        // A paused player starts the time label blinking at once, so the paused state shows after
        // reconnecting.
        if(audio.audioService.getState() == com.DraleRo.OumKalthoum.PlayerState.Paused)
            audio.startTimeBlinking();

        if((audio.playlist != null) && (audio.audioService != null)) {
            Playlist listPlaying = audio.audioService.getPlaylist();

            // service has no playlist yet: hand it ours
            if((listPlaying == null) || (listPlaying.size() == 0)) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(Audio95414.autoPlayEnabled);

            } 
            else {
                // If the service holds some other list, nothing is handed over and the activity
                // keeps its own.
                if(audio.playlist.isCopyOf(listPlaying)) {
                    audio.playlist = listPlaying;
                    audio.audioService.refresh();
                    audio.audioService.setAutoPlay(Audio95414.autoPlayEnabled);
                    
                    // update gui
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)audio.getListAdapter();
                    if(playlistAdapter != null) {
                        playlistAdapter.setPlaylist(listPlaying);
                    }
                }
            }
            // needsListSync is cleared only after the adapter is rebuilt, and only when the
            // activity has a playlist.
            if(audio.needsListSync) {
                audio.updateListAdapter(audio.getListView());
                audio.needsListSync = false;
            }
        }
        audio.updateModeIcons();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // Only the bound flag is cleared; audio.audioService keeps its last reference.
        audio.bound = false;

    }
}
