/*
 * On connecting to the player service, stores it, marks it bound, refreshes the seek bar and
 * starts blinking when playback is paused. It then reconciles playlists: if the service already
 * holds a non-empty playlist that ours copies, we adopt the service's instance and point the
 * adapter at it; if the service's playlist is null or empty, it is given ours. Indicators are
 * updated last, even when the owner has no playlist.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

@SuppressWarnings("WeakerAccess")
final class PlayerServiceConnection3 implements ServiceConnection
{
	final Audio94043 owner;
	PlayerServiceConnection3(final Audio94043 owner){
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder binder)
	{
		owner.audioService = (AudioService) ((ServiceBinder) binder).getService();
		owner.serviceBound = true;
		owner.updateSeekBar();
		if (owner.audioService.getState() == PlayerState.Paused) {
			Audio94043.startBlinking(owner);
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
					// Swapping the reference makes owner and service share one Playlist instance.
					owner.playlist = activePlaylist;
					owner.audioService.refresh();
					owner.audioService.setAutoPlay(Audio94043.isTextLoggingEnabled());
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
				owner.audioService.setAutoPlay(Audio94043.isTextLoggingEnabled());
			}
			// The selection is restored only once, because the flag is cleared right after the
			// list view is refreshed.
			if (owner.restoreSelection)
			{
				Audio94043.refreshListView(owner, owner.getListView());
				Audio94043.clearRestoreSelection(owner);
			}
		}
		//Start change update process
		Audio94043.updateIndicators(owner);
	}
	
	/**
	 * Only the flag is cleared; the audioService reference is kept.
	 */
	@Override
	public final void onServiceDisconnected(final ComponentName componentName) {
		//Detach service
		owner.serviceBound = false;
	}

}
