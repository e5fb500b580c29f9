package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the two playlists once connected.
 */
final class AltPlayerServiceConnection implements ServiceConnection {
	final Audio95428 activity;

	AltPlayerServiceConnection(Audio95428 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
	// get service
	ServiceBinder binder = (ServiceBinder) service;
	activity.audioService = (AudioService) binder.getService();
	// set binding status
	activity.serviceBound = true;
	activity.updateSeekBar();
	// The time blinks when the player is already paused.
	if ( activity.audioService.getState() == PlayerState.Paused ) {
	activity.blinkCurrentTime();
	}
	if ( activity.playlist != null && activity.audioService != null ) {
	Playlist playingList = activity.audioService.getPlaylist();
	// A null or empty service playlist counts as no list, so the activity hands its own playlist
	// to the service.
	boolean noList = (playingList == null || playingList.size() == 0);
	if ( !noList ) {
	// playlist exists
	boolean differentPlaylist = activity.playlist.isCopyOf(playingList);
	// The activity adopts the service's list, and the adapter is given that same list so the view
	// matches.
	if ( differentPlaylist ) {
	// adopt the service's playlist
	activity.playlist = playingList;
	activity.audioService.refresh();
	activity.audioService.setAutoPlay(Audio95428.autoPlayEnabled);
	PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
	if ( adapter != null ) {
	adapter.setPlaylist(playingList);
	}
	}
	}
	else {
	// hand our playlist to the service
	activity.audioService.setPlaylist(activity.playlist);
	activity.audioService.refresh();
	activity.audioService.setAutoPlay(Audio95428.autoPlayEnabled);
	}
	// The list, with its auto-play rule, is set up only when firstRestore is set.
	if ( activity.firstRestore ) {
	activity.updateListView(activity.getListView());
	activity.clearFirstRestore();
	}
	}
	// The indicators are refreshed whether or not a playlist was present.
	activity.updateIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
	// Only the flag is cleared; the audioService reference is left as it was.
	activity.serviceBound = false;
	}
}
