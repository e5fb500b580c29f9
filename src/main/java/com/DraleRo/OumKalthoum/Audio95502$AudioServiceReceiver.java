/*
 * Turns player broadcasts into updates of the activity it was built with. onReceive first requires
 * canSeek and then branches on the action. STATE_CHANGED parses a PlayerState name, adjusts the
 * title, buttons, blink and seek bar, and redraws the list rows. POSITION_CHANGED moves the bar
 * and the time label, NOW_PLAYING_TEXT_CHANGED rewrites the title, and ERROR shows its message as
 * the title. TRACK_CHANGED passes the filter but changes nothing.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the controls from player broadcasts. Every broadcast is ignored unless the service is
 * playing this activity's playlist.
 */
public class Audio95502$AudioServiceReceiver extends BroadcastReceiver
{

    /**
     * Set once by the constructor. Every branch reads and writes this activity's package-private
     * fields and calls its UI methods directly, which works because a receiver registered without
     * a handler runs on the main thread.
     */
    final Audio95502 activity;

    public Audio95502$AudioServiceReceiver(Audio95502 audio)
    {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        // canSeek is false while the service is unbound, while the activity has no playlist, or
        // while the service holds a different playlist. In each case every action, including
        // ERROR, is dropped without touching the UI.
        if (activity.canSeek())
        {
            if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(s))
            {
                String state = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or names an unknown state.
                switch (PlayerState.valueOf(state))
                {
                // Preparing shows the pause button, since canSeek already held. It then rewinds
                // the bar and label to 0:00, so the previous track's position is not shown while
                // the new one loads.
                case Preparing:
                    if (activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setTimeText("0:00");
                    break;

                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlink();
                    // The title is cleared on stop unless it already shows the "no track"
                    // placeholder.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");
                    break;

                case Playing:
                    // refreshSeekBar reloads max, position and total time from the service, and
                    // posts progressUpdater 1000 ms later while the service reports playing.
                    activity.refreshSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    break;

                // While paused, the time label blinks and play replaces pause.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startTimeBlink();
                    break;

                default:
                    break;
                }
                // Rows are redrawn after every state change so each row can show the new state.
                // The adapter is null until refreshList has set one.
                BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
                if (baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else
            if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(s))
            {
                if (activity.seekBar != null)
                {
                    // The position uses the same unit as the bar's max, which refreshSeekBar takes
                    // from getDuration. A missing extra gives 0 and shows 0:00.
                    int i = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(i);
                    activity.setTimeText(TimeFormatter.format(i));
                }
            } else
            if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
            {
                String s1 = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the "no track" placeholder. Non-empty text is blanked while
                // stopped, unless the title currently shows that placeholder.
                if (s1 != null && s1.length() != 0)
                {
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        s1 = "";
                } else
                {
                    s1 = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(s1);
            } else
            if (!"com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(s) && "com.DraleRo.OumKalthoum.broadcast.ERROR".equals(s))
            {
                // Only ERROR reaches this block, because TRACK_CHANGED is excluded first. A null
                // message leaves the current title untouched.
                String s4 = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
                if (s4 != null)
                    activity.setTrackTitle(s4);
            }
        }
    }
}
