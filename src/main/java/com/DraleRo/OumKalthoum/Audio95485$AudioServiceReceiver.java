/*
 * Turns the audio service's broadcasts into updates of the activity's controls, but only while the
 * service holds the activity's own playlist. A state change sets the title, play/pause buttons,
 * seek bar, current time and time blinking, then redraws the list rows. A position change moves
 * the seek bar and the current time. A now-playing text change sets the title, and an error shows
 * its message as the title. All work goes through the activity passed to the constructor, which
 * registers the receiver in onStart.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95485$AudioServiceReceiver extends BroadcastReceiver {

	final Audio95485 m_Activity;

	public Audio95485$AudioServiceReceiver(Audio95485 activity) {
		m_Activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// Every broadcast is dropped while no service or playlist is attached, or while the
		// service plays a different playlist.
		if (m_Activity.isPlayingThisPlaylist()) {
							
			if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
				
				// get the new state
				String newState = intent
						.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
				int playerType = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
				
				// valueOf throws when the state extra is missing or names no PlayerState constant.
				PlayerState stateEnum = PlayerState
						.valueOf(newState);
				switch (stateEnum) {
				case Preparing:
				{

					if (m_Activity.m_Service != null) {
						 m_Activity.setTrackTitle(m_Activity.m_Service.getNowPlayingText());
					}
					m_Activity.updatePlayPauseButtons(true);
					// make the current time active and visible
					m_Activity.stopTimeBlinking();
					if (m_Activity.m_SeekBar != null) {
						m_Activity.m_SeekBar.setProgress(0);
					}
					
					m_Activity.setCurrentTime("0:00");
					
					break;
				}
				case Stopped:
				{
					m_Activity.resetSeekBar();
					
					m_Activity.updatePlayPauseButtons(false);
					m_Activity.stopTimeBlinking();
					
					// A title already showing the no_track text is left in place; any other title
					// is blanked on stop.
					if (m_Activity.m_PreviousTitleInfo != null
							&& !m_Activity.m_PreviousTitleInfo.equals(m_Activity.getString(R.string.no_track))) {
						m_Activity.setTrackTitle("");
					}
					break;
				}
				case Playing:
				{
					
					m_Activity.updateSeekBar();
					
					m_Activity.updatePlayPauseButtons(true);
					// make the current time active and visible
					m_Activity.stopTimeBlinking();
					
					break;
				}
				case Paused:
				{
					m_Activity.updatePlayPauseButtons(false);
					m_Activity.startTimeBlinking();
					break;
				}
				default:
					break;
				}
				
				// The list rows are redrawn after every state change, whichever state it was.
				BaseAdapter adapter = (BaseAdapter) m_Activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (m_Activity.m_SeekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
					m_Activity.m_SeekBar.setProgress(seekPosition);
					
					m_Activity.setCurrentTime(TimeFormatter.format(seekPosition));
					
				}
			} else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				
				String text = intent
						.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// A missing or empty text is replaced by the no_track string; otherwise the text
				// is kept unless the stop rule below blanks it.
				if (text != null && text.length() != 0) {
					// a stopped player keeps an empty title
					if (m_Activity.m_Service != null && m_Activity.m_Service.getState() == PlayerState.Stopped
							&& m_Activity.m_PreviousTitleInfo != null
							&& !m_Activity.m_PreviousTitleInfo.equals(m_Activity.getString(R.string.no_track))) {
						text = "";
					}
				} else {
					text = m_Activity.getString(R.string.no_track);
				}
				m_Activity.setTrackTitle(text);

			} else if (!"com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)
					&& "com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {

				String errorMessage = intent
						.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					m_Activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
