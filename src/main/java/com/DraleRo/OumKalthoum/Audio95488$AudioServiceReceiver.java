/*
 * Turns the player service's broadcasts into updates of the Audio95488 screen: play and pause
 * buttons, seek bar, elapsed time, title text and list rows. It is built with the activity it
 * updates and reads that activity's package-visible fields (audioService, seekBar, statusText)
 * directly. Every broadcast is dropped unless the activity's playlist is the one the service is
 * playing, so playback of another list never changes this screen. Each state change ends by
 * notifying the list adapter, so every row is redrawn against the new state.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95488$AudioServiceReceiver extends BroadcastReceiver {
    final Audio95488 activity;

    public Audio95488$AudioServiceReceiver(Audio95488 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        {
            String action = intent.getAction();

            // isPlayingThisPlaylist is false while no service is attached or no playlist exists,
            // so broadcasts arriving before binding are simply dropped.
            if (activity.isPlayingThisPlaylist()) {
                if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                    String stateString = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
                    intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
                    // The STATE extra must hold the exact name of a PlayerState constant, because
                    // valueOf throws on a null or unknown name.
                    PlayerState state = PlayerState.valueOf(stateString); 

                    switch (state) {
                        // A new track is being prepared: the title is taken from the service, the
                        // pause button is shown, and the position is reset to 0 and "0:00" until
                        // the first position broadcast arrives.
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            Audio95488.showPlayPauseState(activity, true);
                            Audio95488.stopTimeBlinking(activity);
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                            break;
                        case Stopped:
                            Audio95488.resetSeekBar(activity);
                            Audio95488.showPlayPauseState(activity, false);
                            Audio95488.stopTimeBlinking(activity);
                            // The title is cleared only when it is not already the no-track text,
                            // so that placeholder stays on screen after a stop.
                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                            break;
                        case Playing:
                            activity.updateSeekBar();
                            Audio95488.showPlayPauseState(activity, true);
                            Audio95488.stopTimeBlinking(activity);
                            break;
                        case Paused:
                            Audio95488.showPlayPauseState(activity, false);
                            // Only the paused state starts the elapsed-time blinking; the other
                            // handled states stop it.
                            Audio95488.startTimeBlinking(activity);
                            break;
                        default:
                            break;
                    }
                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        // The position goes to the seek bar as-is and is formatted for the time
                        // label, so it must use the same unit as the seek bar's maximum, which
                        // updateSeekBar sets from the service duration.
                        int pos = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(pos);
                        activity.setCurrentTime(Audio95488.formatTime(pos));
                    } 
                } else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlayingText = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
                    // An empty or missing text falls back to the no-track string; a real text is
                    // blanked while the service is stopped, unless the screen already shows the
                    // placeholder.
                    if (nowPlayingText == null || nowPlayingText.length() == 0) {
                        nowPlayingText = activity.getString(R.string.no_track);
                    } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                    activity.setTrackTitle(nowPlayingText);
                } else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
                    if (message != null) {
                        activity.setTrackTitle(message);
                    }
                }
            }
        }
    }
}
