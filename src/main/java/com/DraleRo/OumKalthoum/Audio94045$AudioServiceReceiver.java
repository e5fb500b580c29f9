/*
 * Turns the audio service's broadcasts into updates of the list screen, reading and writing that
 * activity's fields directly. Each action is ignored unless the service holds the activity's own
 * playlist. A state change maps the player state to button, ticker, seek bar and title updates and
 * then redraws the rows; a position change moves the seek bar and the current time; a now-playing
 * change sets the title, falling back to the no-track string. The activity registers an instance
 * in onStart and unregisters it in onStop.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio94045$AudioServiceReceiver extends BroadcastReceiver {

   /**
    * The screen whose views and fields this receiver updates, set once in the constructor.
    */
   final Audio94045 activity;

   public Audio94045$AudioServiceReceiver(Audio94045 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Only react while the audio service is playing our playlist
      if (activity.isPlayingOurPlaylist()) {
         if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
            String statusName = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
            intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
            // The state arrives as the name of an enum constant and valueOf turns it back, so the
            // sender must use a PlayerState name.
            PlayerState status = PlayerState.valueOf(statusName);
            switch (status) {
            // A new track is being prepared: take the service's title, show the pause button, stop
            // the ticker and set the position to zero.
            case Preparing:
               if (activity.audioService != null) {
                  activity.setTrackTitle(activity.audioService.getNowPlayingText());
               }
               activity.updatePlayPauseButtons(true);
               activity.stopTicker();
               if (activity.seekBar != null) {
                  activity.seekBar.setProgress(0);
               }
               activity.setCurrentTimeText("0:00");
               break;
            case Stopped:
               activity.resetSeekBar();
               activity.updatePlayPauseButtons(false);
               activity.stopTicker();
               // The title is cleared unless it already shows the no-track string, so that message
               // stays visible.
               if (activity.statusText != null &&
                     !activity.statusText.equals(
                           activity.getString(R.string.no_track))) {
                  activity.setTrackTitle("");
               }
               break;
            case Paused:
               // A paused player keeps the play button and runs the ticker until another state
               // stops it.
               activity.updatePlayPauseButtons(false);
               activity.startTicker();
               break;
            case Playing:
               // updateSeekBar reads the duration and position again and schedules the
               // once-a-second updater.
               activity.updateSeekBar();
               activity.updatePlayPauseButtons(true);
               activity.stopTicker();
               break;
            default:
               break;
            }
            // The rows are redrawn after every state change so their indicators follow the player.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
            if (null != activity.seekBar) {
               // The position uses the same units as the seek bar maximum, which updateSeekBar
               // takes from getDuration.
               int seekPosition = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(seekPosition);
               activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
            }
         } else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String statusText = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
            // Empty text shows the no-track string. Non-empty text is blanked while the service is
            // stopped, unless the title already shows no-track.
            if (statusText == null || statusText.length() == 0) {
               statusText = activity.getString(R.string.no_track);
            } else {
               if (activity.audioService != null) {
                  if (activity.audioService.getState() == PlayerState.Stopped) {
                     if (activity.statusText != null &&
                           !activity.statusText.equals(
                                 activity.getString(R.string.no_track))) {
                        statusText = "";
                     }
                  }
               }
            }
            activity.setTrackTitle(statusText);
         } else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
            // Nothing to do when the track changes
         } else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
            // Show the error in the status text
            String statusError = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
            if (statusError != null) {
               activity.setTrackTitle(statusError);
            }
         }
      }
   }
}
