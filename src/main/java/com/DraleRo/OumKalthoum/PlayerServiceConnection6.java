package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the two playlists once connected.
 */
final class PlayerServiceConnection6 implements ServiceConnection {
	final Audio95424 activity;

	PlayerServiceConnection6(Audio95424 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
	// get service
	ServiceBinder binder = (ServiceBinder) service;
	activity.audioService = (AudioService) binder.getService();
	// set binding status
	activity.serviceBound = true;
	activity.updateViews();
	// A paused service starts the time blink, as a Paused broadcast does.
	if ( activity.audioService.getState() == PlayerState.Paused ) {
	activity.loadingIndicator.start();
	}
	if ( activity.playlist != null && activity.audioService != null ) {
	Playlist playingList = activity.audioService.getPlaylist();
	// A null or empty service playlist counts as no list, so the activity's own playlist is handed
	// to the service instead.
	boolean noList = (playingList == null || playingList.size() == 0);
	if ( !noList ) {
	// playlist exists
	boolean differentPlaylist = activity.playlist.isCopyOf(playingList);
	// The activity adopts the service's list, and the adapter is pointed at that same list so the
	// view matches.
	if ( differentPlaylist ) {
	// adopt the service's playlist
	activity.playlist = playingList;
	activity.audioService.refresh();
	activity.audioService.setAutoPlay(Audio95424.autoPlayEnabled);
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
	activity.audioService.setAutoPlay(Audio95424.autoPlayEnabled);
	}
	// Scroll and playback are restored only on the initial load.
	if ( activity.initialLoad ) {
	activity.refreshList(activity.getListView());
	activity.initialLoad = false;
	}
	}
	// The indicators are updated whether or not a playlist was present.
	activity.updateShuffleIcon(activity.getShuffleMode());
	activity.updateRepeatIcon(activity.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
	// Only the flag is cleared here; the audioService reference is left as it was.
	activity.serviceBound = false;
	}
}
