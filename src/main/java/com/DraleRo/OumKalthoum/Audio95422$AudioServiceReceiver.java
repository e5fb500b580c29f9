/*
 * Relays playback broadcasts from the audio service to the Audio95422 screen. onReceive first
 * checks that the service holds this screen's playlist, then branches on the action. State changes
 * set the play and pause buttons, the seek bar, the loading indicator and the title, and then
 * redraw the list. Position changes move the seek bar and the clock. Now-playing text updates the
 * title, and error broadcasts show their message there. All of this work goes through the
 * activity's package-visible fields and methods, so renaming any of them affects this class.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95422$AudioServiceReceiver extends BroadcastReceiver
{
  /**
   * The screen being updated; set once in the constructor and read by every branch of onReceive.
   */
  final Audio95422 activity;

  public Audio95422$AudioServiceReceiver(Audio95422 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Broadcasts are acted on only while the service holds this screen's playlist, so a different
    // playlist playing in the service leaves these buttons, the seek bar and the title unchanged.
    if (this.activity.isPlayingThisPlaylist())
    {
      if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
      {
        String state = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
        intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
        // The STATE extra must hold the exact name of a PlayerState constant, because valueOf
        // throws for any other name and for an absent extra.
        switch (PlayerState.valueOf(state))
        {
        case Preparing:
          // Preparing pulls the title from the service, shows the pause button and puts the bar
          // and clock back to zero before the new track starts.
          if (this.activity.audioService != null)
            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
          this.activity.updatePlayPauseButtons(true);
          this.activity.stopLoadingIndicator();
          if (this.activity.seekBar != null)
            this.activity.seekBar.setProgress(0);
          this.activity.setCurrentTime("0:00");
          break;
        case Stopped:
          this.activity.resetSeekBar();
          this.activity.updatePlayPauseButtons(false);
          this.activity.stopLoadingIndicator();
          // The title is cleared unless it already shows the no_track string, so that message
          // stays visible after a stop.
          if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
            this.activity.setTrackTitle("");
          break;
        case Playing:
          this.activity.updateSeekBar();
          this.activity.updatePlayPauseButtons(true);
          this.activity.stopLoadingIndicator();
          break;
        case Paused:
          this.activity.updatePlayPauseButtons(false);
          // Paused is the only state that starts the loading indicator; Preparing, Stopped and
          // Playing all stop it again.
          this.activity.startLoadingIndicator();
          break;
        default:
          break;
        }
        // The rows are redrawn after every state change so that the list's row for the current
        // track reflects the new player state.
        BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
      {
        if (this.activity.seekBar != null)
        {
          // The position serves both as the bar's progress and, once formatted, as the clock text,
          // so it must use the same unit as the duration that updateSeekBar sets as the bar's
          // maximum.
          int position = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(position);
          this.activity.setCurrentTime(TimeFormatter.format(position));
        }
      }
      else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String text = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
        if ((text != null) && (text.length() != 0))
        {
          // Text that arrives after the service has stopped is blanked, matching the Stopped
          // branch, unless the title already shows no_track.
          if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlayerState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
            text = "";
        }
        else
        {
          // A missing or empty text shows the no_track string.
          text = this.activity.getString(R.string.no_track);
        }
        this.activity.setTrackTitle(text);
      }
      else if ((!"com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) && ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)))
      {
        String errorMessage = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
        if (errorMessage != null)
          this.activity.setTrackTitle(errorMessage);
      }
    }
  }
}
