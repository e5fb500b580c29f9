/*
 * Turns the audio service's broadcasts into updates of the owning activity's seek bar, time label,
 * title line, play/pause buttons and list. Nothing happens unless the service holds the activity's
 * playlist, so playback started from another screen leaves this one untouched. It reads and writes
 * the activity's package-visible fields and helpers directly. The activity registers it in onStart
 * and unregisters it in onStop.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio94040$AudioServiceReceiver extends BroadcastReceiver
{
  final Audio94040 activity;

  public Audio94040$AudioServiceReceiver(Audio94040 activity)
  {
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Errors and position updates for other playlists are dropped as well.
    if (this.activity.isPlayingThisPlaylist()) {
      if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
        intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
        // A missing state extra makes valueOf throw NullPointerException, and an unknown name
        // throws IllegalArgumentException.
        switch (PlayerState.valueOf(stateName)) {
          case Stopped:
            // Looked up again because onStop clears the cached seek bar.
            if (this.activity.seekBar == null)
              this.activity.seekBar = ((SeekBar)this.activity.findViewById(R.id.seekbar));
            if (this.activity.seekBar != null)
              this.activity.seekBar.setProgress(0);
            this.activity.setTimeCurrent("0:00");
            this.activity.updatePlayPauseButtons(false);
            // Stopping the ticker ends the paused blink, and the label is forced visible so it
            // does not stay in whatever state the blink left it.
            if ((this.activity.controlsHelper != null) && (this.activity.timeCurrentView != null)) {
              this.activity.controlsHelper.stop();
              this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            // Clears the title unless it already shows the no-track text.
            if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
              this.activity.setTrackTitle("");
            }
            break;
          case Preparing:
            if (this.activity.audioService != null)
              this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
            this.activity.updatePlayPauseButtons(true);
            if ((this.activity.controlsHelper != null) && (this.activity.timeCurrentView != null)) {
              this.activity.controlsHelper.stop();
              this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            if (this.activity.seekBar != null)
              this.activity.seekBar.setProgress(0);
            this.activity.setTimeCurrent("0:00");
            break;
          case Playing:
            this.activity.updatePlaybackUi();
            this.activity.updatePlayPauseButtons(true);
            if ((this.activity.controlsHelper != null) && (this.activity.timeCurrentView != null)) {
              this.activity.controlsHelper.stop();
              this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
              break;
          case Paused:
            this.activity.updatePlayPauseButtons(false);
            // Pausing starts the blink that the other states stop.
            if (this.activity.controlsHelper != null)
              this.activity.controlsHelper.start();
            break;
        }

        // Every state change redraws the list rows.
        BaseAdapter playlistAdapter = (BaseAdapter)this.activity.getListAdapter();
        if (playlistAdapter != null)
          playlistAdapter.notifyDataSetChanged();
      }
      else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
        if (this.activity.seekBar != null) {
          // The position shares units with the maximum that updatePlaybackUi takes from the
          // service's duration.
          int position = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(position);
          this.activity.setTimeCurrent(TimeFormatter.format(position));
        }
      }
      else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String statusText = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
        // Empty or missing text becomes the no-track string. Other text is blanked while the
        // service is stopped, unless the title already shows that string.
        if ((statusText == null) || (statusText.length() == 0)) {
          statusText = this.activity.getString(R.string.no_track);
        }
        else if ((this.activity.audioService != null) && 
		(this.activity.audioService.getState()==PlayerState.Stopped) && 
		(this.activity.statusText != null) && 
		(!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
          statusText = "";

        this.activity.setTrackTitle(statusText);
      }
      else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
      }
      else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
        String errorMessage = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
        // A null message leaves the title as it was.
        if (errorMessage != null)
          this.activity.setTrackTitle(errorMessage);
      }
    }
  }
}
