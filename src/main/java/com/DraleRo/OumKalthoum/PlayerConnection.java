/*
 * On connect, stores the audio service, refreshes the player controls and reconciles the
 * activity's playlist with the service's playlist, then redraws the shuffle and repeat icons. A
 * non-empty service playlist is adopted only when isSamePlaylist accepts it. An empty or absent
 * service playlist is replaced by the activity's own. A paused service starts progressTimer.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection implements ServiceConnection {
	final Audio95491 activity;
	PlayerConnection(Audio95491 p1) {
		activity=p1;
	}

	@Override
	public final void onServiceConnected(ComponentName p1,IBinder service) {
		activity.audioService=(AudioService)((ServiceBinder)service).getService();
		activity.serviceConnected=true;
		activity.refreshPlayerControls();
		if(activity.audioService.getState()==PlayerState.Paused) {
			activity.progressTimer.start();
		}
		if(activity.playlist!=null && activity.audioService!=null) {
			Playlist activeList=activity.audioService.getPlaylist();
			if(activeList!=null && activeList.size()!=0) {
				// When the two playlists differ, neither side is changed, so the service keeps
				// playing its own list.
				if(activity.playlist.isSamePlaylist(activeList)) {
					activity.playlist=activeList;
					activity.audioService.refresh();
					activity.audioService.setAutoPlay(Audio95491.autoPlayEnabled);
					PlaylistAdapter adapter=(PlaylistAdapter)activity.getListAdapter();
					if(adapter!=null)
						adapter.setPlaylist(activeList);
				}
			} else {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(Audio95491.autoPlayEnabled);
			}
			// updateList runs only on the first connect that finds a playlist, because initialLoad
			// is cleared right after.
			if(activity.initialLoad) {
				activity.updateList(activity.getListView());
				activity.initialLoad=false;
			}
		}
		activity.updateShuffleIcon(activity.getShuffleMode());
		activity.updateRepeatIcon(activity.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(ComponentName p1) {
		activity.serviceConnected=false;
	}

}
