/*
 * Turns AudioService broadcasts into calls on the package-visible UI methods of its Audio94037
 * activity. Every action is dropped unless isPlayingCurrentPlaylist holds, so a service that is
 * playing another playlist never changes this screen. STATE_CHANGED drives the buttons, time
 * label, seek bar and title through a PlayerState switch, then refreshes the list rows.
 * POSITION_CHANGED moves the seek bar and time text, while NOW_PLAYING_TEXT_CHANGED and ERROR set
 * the title. The activity is fixed at construction.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Registered in onStart for state, now-playing text, position, track and error broadcasts, and
 * unregistered in onStop.
 */
public class Audio94037$AudioServiceReceiver extends BroadcastReceiver {
    final Audio94037 activity;

    public Audio94037$AudioServiceReceiver(Audio94037 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Only update the UI while this activity's playlist is the one playing.
        if (activity.isPlayingCurrentPlaylist()) {

            if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {

                String type = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlayerState constant; valueOf throws on null or an
                // unknown name.
                PlayerState playerState = PlayerState.valueOf(type);
                // Each case sets the pieces that state implies. For example, Paused leaves the
                // seek bar where it is and only swaps the buttons and starts the blink.
                switch (playerState) {
                case Preparing:
                    if (activity.audioService != null) {
                        // The title is read from the service because a Preparing broadcast carries
                        // no text.
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    // showCurrentTime stops any blink started by an earlier Paused state, so the
                    // label is steady again.
                    activity.showCurrentTime();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    break;
                case Stopped:
                    // Stopped zeroes the bar and sets "0:00" through resetSeekBar, which also
                    // looks the bar up if onStop had nulled it.
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.showCurrentTime();
                    // Clears the title unless it already shows the no_track placeholder.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    // updateSeekBar re-reads duration and position from the service and restarts
                    // the progress updater while the service plays.
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.showCurrentTime();
                    break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    // The time label blinks here instead of being shown steadily, and
                    // showCurrentTime in the other states ends the blink.
                    activity.blinkCurrentTime();
                    break;
                default:
                    break;
                }

                // Refresh the list rows for the new state.
                ListAdapter adapter = activity.getListAdapter();
                // The cast assumes the list adapter is a BaseAdapter. With no adapter set, the
                // refresh is skipped.
                BaseAdapter baseAdapter = (BaseAdapter) adapter;
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {

                if (activity.seekBar != null) {
                    // A missing position extra is treated as 0.
                    int position = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // Null or empty text shows the no_track placeholder.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else {

                    // Clear the text once playback has stopped.
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
                        // The no_track placeholder is kept as it is, and any other title becomes
                        // empty once the service reports Stopped.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                // setTrackTitle also stores the text in statusText, so the title shown here is the
                // one saved across recreation.
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
                // A null message leaves the current title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
