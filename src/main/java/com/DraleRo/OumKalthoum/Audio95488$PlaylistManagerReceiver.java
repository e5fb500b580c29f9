/*
 * Handles the playlist manager's broadcasts for the Audio95488 screen. On LOADED or EXPANDED it
 * adopts the manager's current playlist as activity.playlist, reapplies the stored repeat and
 * shuffle modes, syncs the list with the player service, and redraws the list and mode indicators.
 * NOT_LOADED makes the activity request an expansion, and the EXPANDED reply to that request comes
 * back here. Both EXPANDED and an ERROR_EXPANDING status hide the refresh spinner.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95488$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio95488 activity;
    
    public Audio95488$PlaylistManagerReceiver(Audio95488 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before activity.playlist is replaced, so it reflects whether the service
            // had no list or was on the old one; that decides whether the service is handed the
            // new list below.
            boolean playing = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Modes are read before the swap because getRepeatMode and getShuffleMode can fall
            // back to the current playlist's own modes.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();
            Playlist curPlaylist = Audio95488_PlaylistManager.getCurrentPlaylist();
            if (curPlaylist != null) {
                activity.playlist = curPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                Audio95488.retrieveCacheAndSyncPlaylist(activity, activity.playlist);
                Audio95488.refreshList(activity, activity.getListView());
                Audio95488.updateModeIndicators(activity);
                // Only the loaded branch saves here; an expansion started by expandPlaylist asks
                // the manager to save after expanding.
                activity.savePlaylist();        
                if (playing) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // updateSeekBar does not start blinking, so a paused track on this list needs it
                // restarted here.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    Audio95488.startTimeBlinking(activity);
                }
            }
        } else if ("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be used, so one is rebuilt from the track resources through
            // the manager's EXPAND action.
            activity.expandPlaylist();
        } else if ("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playing = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();
            Playlist curPlaylist = Audio95488_PlaylistManager.getCurrentPlaylist();
            if (curPlaylist != null) {
                activity.playlist = curPlaylist; 
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                Audio95488.retrieveCacheAndSyncPlaylist(activity, activity.playlist);
                Audio95488.refreshList(activity, activity.getListView());
                Audio95488.updateModeIndicators(activity);
                if (playing) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Hidden even when the manager has no current playlist, so the spinner never stays up
            // after an expansion reply.
            activity.hideRefreshProgress();
        } else if ("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.DraleRo.OumKalthoum.Audio95488.PlaylistManager.broadcast.ERROR".equals(action)) {
            String errorString = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
            if (errorString != null) {
                // The STATUS extra must name a PlaylistStatus constant, because valueOf throws on
                // an unknown name.
                PlaylistStatus status = PlaylistStatus.valueOf(errorString);
                switch (status) {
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
