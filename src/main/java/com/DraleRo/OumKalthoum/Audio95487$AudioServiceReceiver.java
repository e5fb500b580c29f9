/*
 * Keeps the activity's player controls in step with the playback service by reacting to its
 * broadcasts, but only while the activity's playlist is the one the service holds. A state change
 * resets or refreshes the seek bar, the time label, the play and pause buttons and the progress
 * ticker, then redraws the list. A position broadcast moves the seek bar, and now-playing text or
 * error broadcasts set the title line. The receiver writes straight into package-visible fields of
 * the activity it was given, so it must only be registered while that activity's views exist; the
 * activity's onStart and onStop arrange this.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

  /**
   * Local intent receiver for audioService messages.
   * Receives messages from the audioService to update the activity's player controls.
   */
  public class Audio95487$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose fields and views every branch reads and writes; it is fixed when the receiver
     * is built.
     */
    final Audio95487 activity;

    public Audio95487$AudioServiceReceiver(Audio95487 activity) {
      super();
      this.activity = activity;
    }

    /*
     * (non-Javadoc)
     *
     * @see BroadcastReceiver#onReceive(Context, Intent)
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
      final String action = intent.getAction();
      // Broadcasts are dropped unless the service's list is this activity's list, so a service
      // playing another list never disturbs these controls.
      if (activity.isPlayingThisPlaylist()) {
        if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
          String currentStateName = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
          intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
          // A missing state extra or a name that matches no PlayerState constant makes valueOf
          // throw, so senders must always include a valid state name.
          PlayerState currentState = PlayerState.valueOf(currentStateName);
          switch (currentState) {
            // A new track is loading: the title comes from the service, the buttons show pause,
            // and the ticker stops with the time label visible before the position resets to 0:00.
            case Preparing:
              if (activity.audioService != null) {
                activity.setTrackTitle(activity.audioService.getNowPlayingText());
              }
              activity.updatePlayPauseButtons(true);
              if (activity.progressTimer != null && activity.timeCurrentView != null) {
                activity.progressTimer.stop();
                activity.timeCurrentView.setVisibility(View.VISIBLE);
              }
              if (activity.seekBar != null) {
                activity.seekBar.setProgress(0);
              }
              activity.setCurrentTime("0:00");
              break;
            case Stopped:
              // The seek bar reference is cleared in onStop and set again by updateSeekBar, so it
              // may be null here and is looked up before resetting.
              if (activity.seekBar == null) {
                activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
              }
              if (activity.seekBar != null) {
                activity.seekBar.setProgress(0);
              }
              activity.setCurrentTime("0:00");
              activity.updatePlayPauseButtons(false);
              if (activity.progressTimer != null && activity.timeCurrentView != null) {
                activity.progressTimer.stop();
                activity.timeCurrentView.setVisibility(View.VISIBLE);
              }
              // The title is blanked unless it currently shows the no-track text, so that
              // placeholder survives a stop.
              if (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
                activity.setTrackTitle("");
              }
              break;
            case Playing: {
              activity.updateSeekBar();
              activity.updatePlayPauseButtons(true);
              if (activity.progressTimer != null && activity.timeCurrentView != null) {
                activity.progressTimer.stop();
                activity.timeCurrentView.setVisibility(View.VISIBLE);
              }
              break;
            }
            // Paused is the only state that starts the progress ticker; the other handled states
            // stop it when the time view exists.
            case Paused:
              activity.updatePlayPauseButtons(false);
              if (activity.progressTimer != null) {
                activity.progressTimer.start();
              }
              break;
            default:
              break;
          }
          // Rows are redrawn after every state change so the adapter renders them against the new
          // state.
          BaseAdapter list = (BaseAdapter) activity.getListAdapter();
          if (list != null) {
            list.notifyDataSetChanged();
          }
        } else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
          if (activity.seekBar != null) {
            // The position uses the same units as the seek bar's max, which updateSeekBar takes
            // from the service's duration; a missing extra counts as 0.
            int position = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
            activity.seekBar.setProgress(position);
            activity.setCurrentTime(TimeFormatter.format(position));
          }
        } else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
          final String text = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
          String trackTitle = text;
          // Empty text shows the no-track placeholder; a stopped service blanks a real title, as
          // the Stopped case does, but leaves the placeholder in place.
          if (text == null || text.length() == 0) {
            trackTitle = activity.getString(R.string.no_track);
          } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                   && (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false)) {
            trackTitle = "";
          }
          activity.setTrackTitle(trackTitle);
        } else if (!"com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)
                   && "com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
          // Only ERROR is acted on; TRACK_CHANGED passes the filter but has no effect here, and a
          // null message leaves the title unchanged.
          String msg = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
          if (msg != null) {
            activity.setTrackTitle(msg);
          }
        }
      }
    }
  }
