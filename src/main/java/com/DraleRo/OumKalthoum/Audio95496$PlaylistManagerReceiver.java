/*
 * Takes the playlist manager's broadcasts for one Audio95496 screen and brings the screen and the
 * playback service in line with the result. A loaded or expanded playlist does not travel in the
 * intent. It is read from Audio95496_PlaylistManager.getCurrentPlaylist, so the manager's static
 * current playlist must already hold it when the broadcast arrives. The receiver then applies the
 * saved repeat and shuffle modes, hands the playlist to the service and redraws the list and
 * indicators. A failed load starts a fresh expansion, and an expansion error hides the refresh
 * progress. The activity registers the receiver in onStart and unregisters it in onStop.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives intents from {@link Audio95496_PlaylistManager}.
 */
public class Audio95496$PlaylistManagerReceiver extends BroadcastReceiver {
       /**
         * Audio95496 activity.
         */
        final Audio95496 activity;
	/**
         * Constructs a new instance for the given activity.
         *
         * @param activity Audio95496 activity
         */
        public Audio95496$PlaylistManagerReceiver(Audio95496 activity) {
                // The activity is fixed for the receiver's lifetime. onStart creates a new
                // receiver after each onStop has dropped the old one.
                this.activity = activity;
        }

        /**
         * Handles a received intent.
         *
         * @param context Context
         * @param intent Intent
         */
        @Override
        public void onReceive(Context context, Intent intent) {
                // Computed before activity.playlist is replaced, so it compares the service with
                // the old playlist. A service with no playlist counts as the same.
                boolean arePlaylistsSame = false;
	            String action = intent.getAction();
                // LOADED and EXPANDED run the same steps, except that LOADED also saves the
                // playlist and restarts the blink timer, and only EXPANDED hides the progress
                // indicator. PLAYLIST_SAVED is also in the filter registered by onStart, but it
                // matches no branch and changes nothing.
                if ("com.DraleRo.OumKalthoum.Audio95496.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                        // Example: if the service is still on the activity's old playlist,
                        // isSamePlaylist is true and arePlaylistsSame is set. If the service holds
                        // some other screen's playlist, the flag stays false and the service is
                        // not given the new playlist further down.
                        if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                                arePlaylistsSame = true;
                        }

                        // Get the playlist state from the shared preferences.

                        RepeatMode repeatMode = activity.getRepeatMode();
                        // Both modes come from the shared preferences, so the delivered playlist
                        // takes the user's last choice rather than the modes it carried when it
                        // was saved.
                        PlayOrder playOrder = activity.getShuffleMode();

                        // Get the new playlist.

                        Playlist playlist = Audio95496_PlaylistManager.getCurrentPlaylist();
                        // A null current playlist leaves the activity's old playlist and UI
                        // untouched. For LOADED nothing else happens in that case.
                        if (playlist != null) {
                                // Replace the current activity playlist.

                                activity.playlist = playlist;

			    	        // Set the playlist state.

		    	            activity.playlist.setRepeatMode(repeatMode);
		                    activity.playlist.setPlayOrder(playOrder);

           	        	    // Switch the service to the new playlist.

		    		        activity.switchServicePlaylist(activity.playlist);

        	                // Update the list view adapter.
    	                    activity.updateListView(activity.getListView());

                            // Set the player shuffle and repeat indicators.
                            activity.updateShuffleIcon(activity.getShuffleMode());
                            // The icons are drawn from getShuffleMode and getRepeatMode, which
                            // read the same preferences whose values were just set on the
                            // playlist, so icons and playlist agree.
                            activity.updateRepeatIcon(activity.getRepeatMode());

                            // Save the new playlist in case it was expanded while loading.
                            activity.savePlaylist();

                            // Inform the service of the new playlist if we're currently playing this playlist.
                            if (arePlaylistsSame) {
            		            // Pushed to the service again after switchServicePlaylist, so a
            		            // service that was on the old playlist follows the new one.
            		            activity.audioService.setPlaylist(activity.playlist);
                                // audioService is non-null here, because arePlaylistsSame is only
                                // set after that null check.
                                activity.audioService.refresh();
                            }

                            // Update the seekbar and button icons.
                            activity.updateSeekBar();
                            // A paused player restarts the blink timer, because the seek bar
                            // refresh does not do so.
                            if (activity.audioService != null && activity.isPlaybackActive()) {
                    	        // getState is read only after isPlaybackActive has confirmed that
                    	        // the service holds this activity's playlist, so a paused player
                    	        // on another screen does not start the blink.
                    	        if (activity.audioService.getState() == PlayerState.Paused) {
                    		        if (activity.progressTimer != null) {
		    		                    activity.progressTimer.start();
					                }
                    	        }
                            }
                        }
        	} else if ("com.DraleRo.OumKalthoum.Audio95496.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                         // With no usable saved playlist, a fresh expansion is started instead.
                         activity.expandPlaylist();
                } else if ("com.DraleRo.OumKalthoum.Audio95496.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
              	        // Same check as for LOADED. It runs against the playlist the activity held
              	        // before this expansion replaced it.
              	        if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                                arePlaylistsSame = true;
                        }

                        // Get the playlist state from the shared preferences.

                        RepeatMode repeatMode = activity.getRepeatMode();
                        PlayOrder playOrder = activity.getShuffleMode();

                        // Get the new playlist.

                        Playlist playlist = Audio95496_PlaylistManager.getCurrentPlaylist();
                        if (playlist != null) {
                                // Replace the current activity playlist.

                                activity.playlist = playlist;

			    	        // Set the playlist state.

		    	            activity.playlist.setRepeatMode(repeatMode);
		                    activity.playlist.setPlayOrder(playOrder);

           	        	    // Switch the service to the new playlist.

		    		        activity.switchServicePlaylist(activity.playlist);

        	                // Update the list view adapter.
    	                    activity.updateListView(activity.getListView());

                            // Set the player shuffle and repeat indicators.
                            activity.updateShuffleIcon(activity.getShuffleMode());
                            activity.updateRepeatIcon(activity.getRepeatMode());

                            // Inform the service of the new playlist if we're currently playing this playlist.
                            if (arePlaylistsSame) {
            		            // As in the LOADED branch, setPlaylist is followed by refresh
            		            // every time the service's playlist is replaced.
            		            activity.audioService.setPlaylist(activity.playlist);
                                activity.audioService.refresh();
                            }
                        }

                    // Progress is hidden even when no playlist was delivered.
                    activity.hideProgress();
                } else if ("com.DraleRo.OumKalthoum.Audio95496.PlaylistManager.broadcast.ERROR".equals(action)) {
                        // STATUS carries a PlaylistStatus constant name. A broadcast without the
                        // extra is ignored.
                        String statusName = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
                        if (statusName != null) {
                                // Only ERROR_EXPANDING changes the UI. valueOf throws for an
                                // unknown status name.
                                switch (PlaylistStatus.valueOf(statusName)) {
									// hideProgress also clears the pending progress flag, so a
									// later onCreateOptionsMenu does not show the spinner again
									// for the failed expansion.
									case ERROR_EXPANDING:
                                        activity.hideProgress();
										break;

                                   default:
                                        break;

                                }
                        }
                }
        }
}
