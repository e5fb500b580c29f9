package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection7 implements ServiceConnection {

	final Audio94060 activity;

	PlaybackServiceConnection7(Audio94060 activity) {
		this.activity = activity;
	}
	
	// Service connected
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {

		// Service to use for playback management
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        // Both fields are set first because the playlist sync below depends on audioService.
        activity.serviceBound = true;

        // Update the seek bar
        activity.refreshSeekBar();
        
        // Playback is paused
        if(activity.audioService.getState() == PlayerState.Paused) {
        	activity.loadingIndicator.start();
        }

        // Replace our local playlist with service playlist
        // If audio service already has a playlist, load into adapter and display
        // Compare with current audio loaded into adapter, if different, replace
        if(activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A missing or empty service playlist is seeded with the activity's own; otherwise the
            // service's playlist wins if the two differ.
            if(servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
            	activity.audioService.refresh();
            	activity.audioService.setAutoPlay(Audio94060.autoPlayEnabled);
            } else {
                if(activity.playlist.isCopyOf(servicePlaylist)) {
                    // The adapter is pointed at the same playlist so the list shows what the
                    // service plays.
                    activity.playlist = servicePlaylist;
                	activity.audioService.refresh();
                	activity.audioService.setAutoPlay(Audio94060.autoPlayEnabled);
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if(adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            // Runs only on the initial load, after the playlist has been settled.
            if(activity.initialLoad) {
            	activity.refreshList(activity.getListView());
            	activity.initialLoad = false;
            }
        }

        activity.updateShuffleIcon(activity.getShuffleMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false;
    }

}
