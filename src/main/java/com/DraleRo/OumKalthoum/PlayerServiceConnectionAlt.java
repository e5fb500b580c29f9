/*
 * On connecting to the player service, stores it, marks it bound, refreshes the seek bar and
 * blinks the current time when paused. It then reconciles playlists: a non-empty service playlist
 * that ours copies replaces ours and is given to the adapter, while a null or empty one is
 * replaced by ours. Mode icons are updated last, even without a playlist.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

@SuppressWarnings("WeakerAccess")
final class PlayerServiceConnectionAlt implements ServiceConnection
{
	final Audio94044 owner;
	PlayerServiceConnectionAlt(final Audio94044 owner){
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder binder)
	{
		owner.audioService = (AudioService) ((ServiceBinder) binder).getService();
		owner.bound = true;
		owner.refreshSeekBar();
		if (owner.audioService.getState() == PlayerState.Paused) {
			owner.blinkCurrentTime();
		}
		//Sync initally if playlist already loaded.
		if (owner.playlist != null && owner.audioService != null)
		{
			final Playlist activePlaylist = owner.audioService.getPlaylist();
			// A non-empty service playlist that ours does not copy is left alone, and refresh and
			// autoplay are skipped for it.
			if (activePlaylist != null && activePlaylist.size() != 0)
			{
				//Take over the playlist held by the service.
				if (owner.playlist.isCopyOf(activePlaylist))
				{
					owner.playlist = activePlaylist;
					owner.audioService.refresh();
					owner.audioService.setAutoPlay(Audio94044.autoPlayEnabled);
					final PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(activePlaylist);
					}
				}
			}
			else
			{
				//Hand our playlist to the service.
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.refresh();
				owner.audioService.setAutoPlay(Audio94044.autoPlayEnabled);
			}
			// firstLoad is cleared after the list is filled, so later reconnects do not fill it
			// again.
			if (owner.firstLoad)
			{
				owner.populateList(owner.getListView());
				owner.firstLoad = false;
			}
		}
		//Start change update process
		owner.updateModeIcons();
	}
	
	/**
	 * Only the flag is cleared; the audioService reference is kept.
	 */
	@Override
	public final void onServiceDisconnected(final ComponentName componentName) {
		//Detach service
		owner.bound = false;
	}

}
