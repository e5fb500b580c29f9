/*
 * Applies the playlist manager's results to the activity. On load or expansion it takes the
 * manager's shared playlist and reapplies the repeat and shuffle modes the activity reads from
 * preferences, so the stored list cannot override the user's choice. It then passes the list to
 * the service and refreshes the list and indicators. A finished load also saves the list and
 * restores the seek bar and blink. A failed load starts an expansion, and expansion success or
 * failure hides the refresh spinner.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver that listens to broadcasts sent from the
 * {@link Audio94041_PlaylistManager}.
 */
public class Audio94041$PlaylistManagerReceiver extends BroadcastReceiver {

	/** Activity that receives the broadcasts. */
	final Audio94041 activity;

	/**
	 * @param activity Reference to Audio94041
	 */
	public Audio94041$PlaylistManagerReceiver(Audio94041 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service's list
			// with the old one. It is also true when the service has no list yet.
			boolean wasPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist playlist = Audio94041_PlaylistManager.getPlaylist();
			// A null playlist from the manager leaves the activity's list as it was.
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				// Copies the service's current track into the new list when both hold the same
				// playlist.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				activity.savePlaylist();
				if (wasPlaying) {					
					// Points the service at the new object so it does not keep playing the
					// replaced one.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// After updateSeekBar, a paused service starts the blink again.
				if (activity.audioService != null && activity.isPlayingCurrentPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
					activity.blinkCurrentTime();
				}
			}
		}
		else if ("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// expandPlaylist starts the manager's EXPAND action and shows the spinner; the result
			// comes back as PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		}
		else if ("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean wasPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist playlist = Audio94041_PlaylistManager.getPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (wasPlaying) {					
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when the manager returned no playlist, so the spinner never stays up after
			// an expansion ends.
			activity.hideRefreshProgress();
		}
		else if ("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do
		}	
		else if ("com.DraleRo.OumKalthoum.Audio94041.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status =
				intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on an unknown status name; only ERROR_EXPANDING has an effect.
				switch (PlaylistStatus.valueOf(status)) {
				 case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				 default:
					 break;
				}
			}
		}
	}
}
