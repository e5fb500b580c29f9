/*
 * Applies the playlist manager's results to the activity. After a load or an expansion it takes
 * the manager's current playlist and reapplies the repeat and play-order modes read from
 * preferences. It then passes the list to the playback service, rebuilds the list view and mode
 * icons, and replaces the service's playlist outright only when the service had none or the same
 * one. A not-loaded result starts an expansion, which comes back later as PLAYLIST_EXPANDED. An
 * expansion error only hides the refresh spinner.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for broadcasts from the playlist manager.
 */
public class Audio95413$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
	 * Parent activity.
	 */
    final Audio95413 activity;

    /**
	 * Constructor taking owning activity.
	 * @param activity parent activity.
	 */
    public Audio95413$PlaylistManagerReceiver(Audio95413 activity) {
        super();
        // Every branch of onReceive uses the activity, so it must be non-null.
        this.activity = activity;
    }

    @Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The manager has read the saved playlist file. The loaded list replaces the shown one and
        // is saved again so its mode settings persist.
        if ("com.DraleRo.OumKalthoum.Audio95413.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Whether the service should be given the new playlist.
            boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // updateService is worked out before activity.playlist is replaced, so it compares the
            // service's playlist with the old list, not the loaded one.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();

            // Apply the new playlist.
            Playlist otherList = Audio95413_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the list, the service and the icons as they were.
            if (otherList != null) {
                activity.playlist = otherList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                // When the service is on the same playlist, this carries its current index over to
                // the new list before the list view is rebuilt.
                Audio95413.applyPlaylistToService(activity, activity.playlist);

                // Set up the ListView.
                Audio95413.refreshListView(activity, activity.getListView());

                Audio95413.updateModeIcons(activity);

                // Save the playlist's mode settings for next run.
                activity.savePlaylist();

                // A different playlist playing in the service is left alone; only a service with
                // no playlist, or the same one, receives the new object.
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // Update the currently-visible controls.
                activity.updateSeekBar();

                // updateSeekBar doesn't start the blink, so a service paused on this playlist gets
                // it here.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    Audio95413.blinkCurrentTime(activity);
                }
            }

        } else if ("com.DraleRo.OumKalthoum.Audio95413.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // The playlist isn't loaded, so expand it.
            activity.expandPlaylist();
        } else if ("com.DraleRo.OumKalthoum.Audio95413.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as the loaded case, except savePlaylist isn't called; the EXPAND request
            // already asked the manager to save after expanding.
            boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();

            Playlist aList = Audio95413_PlaylistManager.getCurrentPlaylist();

            if (aList != null) {
                activity.playlist = aList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                Audio95413.applyPlaylistToService(activity, activity.playlist);

                // Set up the ListView.
                Audio95413.refreshListView(activity, activity.getListView());

                Audio95413.updateModeIcons(activity);

                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // The spinner is hidden even when no playlist came back, so a failed expansion can't
            // leave it spinning.
            activity.hideRefreshProgress();

        } else if (!"com.DraleRo.OumKalthoum.Audio95413.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.DraleRo.OumKalthoum.Audio95413.PlaylistManager.broadcast.ERROR".equals(action)) {
            // STATUS must name a PlaylistStatus constant, or valueOf throws. Only ERROR_EXPANDING
            // has an effect; other statuses and PLAYLIST_SAVED are ignored.
            String statusName =
                    intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING: {
                        activity.hideRefreshProgress();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
