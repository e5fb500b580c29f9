/*
 * Keeps the activity's player controls in step with broadcasts from the audio service, and ignores
 * them unless the activity's playlist is the one the service holds. State broadcasts set the play
 * and pause buttons, the seek bar, the elapsed time and the blinking time. Each state broadcast
 * ends by redrawing the list. Position and now-playing broadcasts update the time and the title,
 * and an error broadcast puts its message in the title.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Receives and handles broadcasts from the audio service.
public class Audio95474$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose fields and views this receiver reads and writes directly, shared with the
	 * activity's own code.
	 */
	final Audio95474 activity;

	public Audio95474$AudioServiceReceiver(Audio95474 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		BaseAdapter musicAdapter;
		String szStateString;
		String action = intent.getAction();
		// Skip the handling if we're not playing this playlist.
		if (activity.isPlayingPlaylist()) {
			if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED"
					.equals(action)) {
				szStateString = intent
						.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE",
						0);
				// The STATE extra must be present and must spell a PlayerState constant exactly,
				// because valueOf throws on a null or unknown name.
				switch (PlayerState.valueOf(szStateString)) {
				// A new track is being prepared. The pause button shows, blinking stops, and
				// progress and time go back to zero until position broadcasts arrive.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					}
					Audio95474.setPlayPauseButtons(activity, true);
					Audio95474.stopTimeBlink(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					Audio95474.resetSeekBar(activity);
					Audio95474.setPlayPauseButtons(activity, false);
					Audio95474.stopTimeBlink(activity);

					// If the title is no longer used as the status, reset
					// it.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}

					break;
				case Playing:
					activity.updateSeekBar();
					Audio95474.setPlayPauseButtons(activity, true);
					Audio95474.stopTimeBlink(activity);
					break;
				case Paused:
					Audio95474.setPlayPauseButtons(activity, false);
					Audio95474.startTimeBlink(activity);
					break;
				default:
					break;
				}
				// The list is redrawn after every state broadcast so each row can reflect the new
				// player state.
				musicAdapter = (BaseAdapter) activity.getListAdapter();
				if (musicAdapter != null) {
					musicAdapter.notifyDataSetChanged();
				}
			} else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					// updateSeekBar sets the seek bar's maximum from the service's duration, so
					// this millisecond position lands on the same scale.
					int ms = intent
							.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION",
									0);
					activity.seekBar.setProgress(ms);
					activity.setCurrentTime(Audio95474.formatTime(ms));
				}
			} else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlaying = intent
						.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// An empty or missing text falls back to the no-track string. While the service is
				// stopped, a real title is blanked unless the title already shows the no-track
				// string, which matches what the Stopped case does.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlaying = "";
				}
				activity.setTrackTitle(nowPlaying);

			} else if (!"com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)
					&& "com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
				// Only ERROR reaches this point. A null message leaves the current title
				// unchanged.
				String message = intent
						.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
