/*
 * Turns the audio service's broadcasts into updates on the owning Audio94038 screen. State changes
 * reset or resume the seek bar, time labels, title and play/pause buttons; position broadcasts
 * move the seek bar; text and error broadcasts set the title line. Every broadcast is dropped
 * unless the activity reports that the service holds this screen's playlist, so a different
 * playlist in the service leaves these controls alone. The receiver reads and writes the
 * activity's package-visible fields directly, including caching the seek bar it looks up.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio94038$AudioServiceReceiver extends BroadcastReceiver
{

    /**
     * Fixed at construction; Audio94038.onStart creates and registers one receiver per start,
     * passing itself as the activity.
     */
    final Audio94038 activity;

    public Audio94038$AudioServiceReceiver(Audio94038 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        // False while the service is missing or holds another playlist; every action below is then
        // ignored.
        if (activity.isPlayingPlaylist())
        {
            if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
            {
                final String state = intent
                        .getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
                // The STATE extra must be a PlayerState constant name. valueOf throws
                // IllegalArgumentException for an unknown name and NullPointerException when the
                // extra is absent.
                final PlayerState playerState = PlayerState.valueOf(state);
                switch (playerState)
                {
                // A new track is loading: the title comes from the service, and progress is reset
                // to 0 and 0:00 before any POSITION_CHANGED arrives.
                case Preparing:
                    if (activity.audioService != null)
                    {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);

                    // progressTimer is started only in the Paused case. Every other state stops it
                    // and shows the current-time label again, but only once that label has been
                    // looked up.
                    if (activity.progressTimer != null)
                    {
                        if (activity.currentTimeView != null)
                        {
                            activity.progressTimer.stop();
                            activity.currentTimeView
                                    .setVisibility(View.VISIBLE);
                        }
                    }
                    if (activity.seekBar != null)
                    {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                case Playing:
                    // updateSeekBar re-reads duration and position from the service and schedules
                    // progressUpdater while the service reports playing.
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressTimer != null)
                    {
                        if (activity.currentTimeView != null)
                        {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressTimer != null)
                    {
                        activity.progressTimer.start();
                    }
                    break;
                case Stopped:
                    // The seek bar reference is cleared in onStop, so it is looked up again here
                    // before being reset.
                    if (activity.seekBar == null)
                    {
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null)
                    {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressTimer != null)
                    {
                        if (activity.currentTimeView != null)
                        {
                            activity.progressTimer.stop();
                            activity.currentTimeView
                                    .setVisibility(View.VISIBLE);
                        }
                    }

                    // The title is blanked only when it shows something other than the no_track
                    // text, so that message survives a stop.
                    if (activity.statusText != null && !activity.statusText
                            .equals(activity.getString(R.string.no_track)))
                    {
                        activity.setTrackTitle("");
                    }
                    break;
                default:
                    break;
                }
                // Every state change also redraws the list rows through the adapter.
                final BaseAdapter listAdapter = (BaseAdapter) activity
                        .getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
            {
                // Position updates are skipped until the seek bar has been found, either by
                // updateSeekBar or by the Stopped case.
                if (activity.seekBar != null)
                {
                    // The position serves both as seek-bar progress and as TimeFormatter input. It
                    // must therefore be in the same unit as the duration that updateSeekBar sets
                    // as the bar's maximum.
                    final int position = intent.getIntExtra(
                            "com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter
                            .format(position));
                }
            }
            else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String trackTitle = intent
                        .getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows no_track. Non-empty text is blanked when the service
                // is stopped and the title shows something other than no_track, the same rule as
                // the Stopped case; otherwise it is shown as sent.
                if (trackTitle == null || trackTitle.length() == 0)
                {
                    trackTitle = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null
                        && activity.audioService.getState() == PlayerState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    trackTitle = "";
                }
                activity.setTrackTitle(trackTitle);
            }
            else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action))
            {
                final String errorMessage = intent
                        .getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
                // A broadcast without ERROR_MESSAGE leaves the title unchanged.
                if (errorMessage != null)
                {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

}
