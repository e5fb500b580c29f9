/*
 * Reacts to the playlist manager service's results. A loaded or expanded playlist replaces the
 * activity's playlist, takes the user's stored shuffle and repeat modes, is synced with the
 * playback service and is shown. A failed load falls back to rebuilding the playlist, and both a
 * finished and a failed expansion stop the refresh spinner.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95428$PlaylistManagerReceiver extends BroadcastReceiver
   {
      final Audio95428 activity;
      
      public Audio95428$PlaylistManagerReceiver(Audio95428 activity)
      {
         this.activity = activity;
      }
      
      @Override
      public void onReceive(Context context, Intent intent)
      {
         final String action = intent.getAction();
         if("com.DraleRo.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
         {
            // Computed before activity.playlist is replaced, because it compares the service's
            // playlist with the one shown until now: true when the service has no playlist or
            // already holds this one, so the new playlist may be pushed to it.
            boolean startPlaying = activity.audioService != null && 
               	(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
               
            // Read through the activity from its preferences, so the loaded playlist carries the
            // user's current shuffle and repeat settings.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            // Static slot shared with the manager; when it is null the broadcast changes nothing.
            Playlist newPlaylist = Audio95428_PlaylistManager.getCurrentPlaylist();
            if(newPlaylist != null)
            {
               activity.playlist = newPlaylist;
               activity.playlist.setRepeatMode(repeatMode);
               activity.playlist.setPlayOrder(playOrder);
               activity.syncServicePlaylist(activity.playlist);
               activity.updateListView(activity.getListView());
               activity.updateIndicators();
               // The freshly loaded playlist is put back in the manager's slot and written to its
               // file again.
               activity.savePlaylist();
               if(startPlaying)
               {
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.refresh();
               }
               activity.updateSeekBar();
               // A paused player needs its clock blinking again after the reload, which
               // updateSeekBar does not start.
               if(activity.audioService != null && activity.isPlayingPlaylist())
               {
                  if(activity.audioService.getState() == PlayerState.Paused)
                  {
                     activity.blinkCurrentTime();
                  }
               }
            }
         }
         else if("com.DraleRo.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
         {
            // No saved copy could be used, so the playlist is rebuilt; expandPlaylist shows the
            // spinner and its result arrives as PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
         }
         else if("com.DraleRo.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
         {
            boolean startPlaying = activity.audioService != null && 
               	(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
               
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist newPlaylist = Audio95428_PlaylistManager.getCurrentPlaylist();
            if(newPlaylist != null)
            {
               activity.playlist = newPlaylist;
               activity.playlist.setRepeatMode(repeatMode);
               activity.playlist.setPlayOrder(playOrder);
               activity.syncServicePlaylist(activity.playlist);
               activity.updateListView(activity.getListView());
               activity.updateIndicators();
               if(startPlaying)
               {
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.refresh();
               }
            }
            // The spinner is hidden even when the manager's slot was empty.
            activity.hideProgressAction();
         }
         else if("com.DraleRo.OumKalthoum.Audio95428.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
         {
            // Nothing to do once the playlist is saved.
         }
         else if("com.DraleRo.OumKalthoum.Audio95428.PlaylistManager.broadcast.ERROR".equals(action))
         {
            String statusName = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
            if(statusName != null)
            {
               // valueOf throws for a name that is not a PlaylistStatus constant; a missing extra
               // is already skipped by the null check.
               PlaylistStatus status = PlaylistStatus.valueOf(statusName);
               switch(status)
               {
                  // Only an expansion error needs the spinner hidden; other statuses change
                  // nothing.
                  case ERROR_EXPANDING :
                  {
                     activity.hideProgressAction();
                     break;
                  }
                  default :
                  {
                     break;
                  }
               }               
            }
         }
      }
   }
