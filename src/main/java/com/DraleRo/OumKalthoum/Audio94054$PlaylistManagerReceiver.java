/*
 * Applies results from the playlist manager service to the audio activity. A loaded or expanded
 * playlist replaces the activity's playlist, takes over the activity's current repeat and shuffle
 * modes, is reconciled with the audio service, is rebound to the list and, when the service held
 * no playlist or the same one, is pushed into the service. A missing saved playlist triggers an
 * expansion from resources, and an expansion error only clears the refresh progress indicator.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94054$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio94054 activity;

    public Audio94054$PlaylistManagerReceiver(Audio94054 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one; a service holding no playlist counts as a match.
            boolean playlistsEqual = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // The modes are captured and copied onto the incoming playlist so that loading does
            // not reset the user's repeat and shuffle choices.
            RepeatMode currentRepeatMode = activity.getRepeatMode();
            PlayOrder currentPlayMode = activity.getPlaylistMode();
            // The manager hands the playlist over through a static accessor rather than the
            // intent; a null result leaves the activity unchanged.
            Playlist playlist2 = Audio94054_PlaylistManager.getCurrentPlaylist();
            if(playlist2 != null) {
                activity.playlist = playlist2;
                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setPlayOrder(currentPlayMode);
                activity.syncPlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                activity.refreshModeIndicators();
                // Only the loaded path saves here; the expand request sent by expandPlaylist
                // already asks the manager to save after expanding.
                activity.savePlaylist();
                if(playlistsEqual) {
	                activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.refresh();
                }
                activity.updateSeekBar();
                if(activity.audioService != null && activity.isPlaylistPlaying() && activity.audioService.getState() == PlayerState.Paused) {
	                activity.blinkCurrentTime();
	            }
	        }
        }
        else if ("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
	        activity.expandPlaylist();
        }
        else if ("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
	        boolean playlistsEqual = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
	        RepeatMode currentRepeatMode = activity.getRepeatMode();
	        PlayOrder currentPlayMode = activity.getPlaylistMode();
	        Playlist playlist2 = Audio94054_PlaylistManager.getCurrentPlaylist();	
	        if(playlist2 != null) {
                activity.playlist = playlist2;
                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setPlayOrder(currentPlayMode);
                activity.syncPlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                activity.refreshModeIndicators();
                if(playlistsEqual) {
	                activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.refresh();
                }
	        }
	        // Progress is hidden whether or not a playlist arrived, so the indicator is cleared
	        // after every expansion result.
	        activity.hideRefreshProgress();
	    }
        else if ("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.DraleRo.OumKalthoum.Audio94054.PlaylistManager.broadcast.ERROR".equals(action))
        {
	        String statusMessage = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
	        if(statusMessage != null)
	        {
		        // PlaylistStatus.valueOf throws on an unknown status name; only ERROR_EXPANDING
		        // has an effect.
		        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusMessage);
		        switch(playlistStatus) {
		        case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
			        break;
		        default:
		            break;
	            }
            }
        }
    }
}
