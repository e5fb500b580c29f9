/*
 * Turns player broadcasts into updates on the Audio95420 screen. State changes set the play/pause
 * buttons, seek bar, blink ticker and title. Position updates move the seek bar and time label.
 * Text changes set the title, and errors show the message. Every broadcast is skipped unless the
 * service holds the activity's own playlist, which is checked through isPlayingPlaylist.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95420$AudioServiceReceiver extends BroadcastReceiver {

   final Audio95420 activity;
   
   public Audio95420$AudioServiceReceiver(Audio95420 activity) {
      this.activity = activity;
   }
   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Broadcasts about a different playlist are dropped here, before the action is even
      // inspected.
      if(activity.isPlayingPlaylist()) {
         if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
            int playerType = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
            
            // The state extra carries the name of a PlayerState constant, and valueOf maps it back
            // by name.
            PlayerState state = PlayerState.valueOf(stateName);
            switch(state) {
            // A new track is preparing, so the title is taken from the service and the seek bar
            // and time label restart at zero.
            case Preparing:
               if(activity.audioService != null) {
                  activity.setTrackTitle(activity.audioService.getNowPlayingText());
               }
               activity.updatePlayButtons(true);
               activity.stopProgressBlink();
               if(activity.seekBar != null) {
                  activity.seekBar.setProgress(0); 
               }
               activity.setCurrentTimeText("0:00");
               break;
            case Playing:
               activity.refreshSeekBar();
               activity.updatePlayButtons(true);
               activity.stopProgressBlink();
               break;
            case Paused:
               activity.updatePlayButtons(false);
               activity.pauseProgressBlink();
               break;
            case Stopped:
               activity.resetSeekBar();
               activity.updatePlayButtons(false);
               activity.stopProgressBlink();
               // Stopping blanks the title unless it already shows the no_track text, so that
               // message stays visible.
               if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                  activity.setTrackTitle("");
               }
               break;
            default:
               break;
            }

            // The list is redrawn after every state change so its rows can reflect the new player
            // state.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
         else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
            int millis;
            if(activity.seekBar != null) {
               // The position is in milliseconds, the same unit as the seek bar maximum that
               // refreshSeekBar sets from getDuration.
               millis = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(millis); 
               activity.setCurrentTimeText(TimeFormatter.format(millis));
            }
         }
         else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String track = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
            // Empty text becomes the no_track string. Otherwise, while the service is stopped and
            // some title other than no_track is shown, the title is cleared instead.
            if(track == null || track.length() == 0) {
               track = activity.getString(R.string.no_track);
            }
            else if(activity.audioService != null 
                  && activity.audioService.getState() == PlayerState.Stopped
                  && activity.statusText != null
                  && !activity.statusText.equals(activity.getString(R.string.no_track))) {
               track = "";
            }
            activity.setTrackTitle(track);
         }
         else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
         }
         else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
            String error = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
            if (error != null) {
               activity.setTrackTitle(error); 
            }
         }
      }
   }
}
