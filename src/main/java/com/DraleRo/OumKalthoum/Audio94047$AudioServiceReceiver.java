/*
 * Turns the audio service's broadcasts into screen updates for the Audio94047 activity given to
 * the constructor. Each action is ignored unless the activity's playlist is the one the service is
 * playing. A state change sets the title, the play/pause buttons, the seek bar and the time text.
 * A position change moves the seek bar, and now-playing text or an error message replaces the
 * track title.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio94047$AudioServiceReceiver extends BroadcastReceiver {
  public Audio94047$AudioServiceReceiver(Audio94047 activity) {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
          
    // Broadcasts about a playlist other than this screen's are dropped, so its controls don't
    // follow another list.
    if (activity.isPlayingPlaylist()) {
      if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
        String stateStr =
            intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
        
        intent.getIntExtra(
            "com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
        
        // PlayerState.valueOf throws IllegalArgumentException for a name it doesn't know and
        // NullPointerException when the STATE extra is missing.
        switch ( PlayerState.valueOf(stateStr))  {
        
        // A track starting up resets the seek bar and time text to zero and shows the pause
        // button.
        case Preparing:
          if (activity.audioService != null) {
            activity.setTrackTitle(activity.audioService.getNowPlayingText());
          }
          activity.updatePlayPauseButtons(true);
          activity.showCurrentTime();
          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setCurrentTimeText("0:00");
          break;
          
        // Paused keeps the last position on screen and makes the current time blink through the
        // activity's progress ticker.
        case Paused:
          activity.updatePlayPauseButtons(false);
          activity.blinkCurrentTime();
          break;
          
        case Stopped:
          activity.resetSeekBar();
          activity.updatePlayPauseButtons(false);
          activity.showCurrentTime();
          // The title is cleared only when it holds real text; the no-track placeholder, or no
          // text at all, is left as it is.
          if ((activity.statusText != null) &&
              !activity.statusText.equals(activity.getString(R.string.no_track))) {
            activity.setTrackTitle("");
          }
          break;
          
        case Playing:
          activity.updateSeekBar();
          activity.updatePlayPauseButtons(true);
          activity.showCurrentTime();
          break;
          
        default:
          break;
        }
        
        // Rows are redrawn so the adapter can show the new player state.
        BaseAdapter adapter =
            (BaseAdapter)activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
        if (activity.seekBar != null) {
          int currentPosition =
              intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
          // The same value feeds the bar progress and TimeFormatter, so it shares units with the
          // bar maximum that updateSeekBar takes from the service's duration.
          activity.seekBar.setProgress(currentPosition);
          activity.setCurrentTimeText(TimeFormatter.format(currentPosition));
        }
      } else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlayingText =
            intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
        
        // Missing or empty text shows the no-track string. A stopped service with a real title
        // still showing blanks the title instead, as the Stopped branch does.
        if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
          nowPlayingText = activity.getString(R.string.no_track);
        } else if (activity.audioService != null) {
          if ((activity.audioService.getState() == PlayerState.Stopped) &&
              (activity.statusText != null) &&
              !activity.statusText.equals(activity.getString(R.string.no_track))) {
            nowPlayingText = "";
          }
        }
        activity.setTrackTitle(nowPlayingText);
      } else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
        // nothing to do for a track change
      } else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
        String statusMessage =
            intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
        // An error broadcast without a message leaves the title unchanged.
        if (statusMessage != null) {
          activity.setTrackTitle(statusMessage);
        }
      }
    }
  }
  
  final Audio94047 activity;
}
