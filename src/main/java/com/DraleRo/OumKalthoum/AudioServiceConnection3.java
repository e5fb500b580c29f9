/*
 * Connects an Audio95488 activity to the playback service. On connect it stores the service, marks
 * it bound and updates the seek bar. If the service has an empty or null playlist, it pushes the
 * activity's playlist to the service. If the activity's playlist is a copy of the one the service
 * plays, it takes the service's instance and points the list adapter at it. Disconnecting only
 * clears serviceBound.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListAdapter;

final class AudioServiceConnection3 implements ServiceConnection
{
	private final Audio95488 audio;

	AudioServiceConnection3(Audio95488 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		this.audio.audioService		= (AudioService)((ServiceBinder)binder).getService();
		this.audio.serviceBound	= true;
		this.audio.updateSeekBar();
		if(this.audio.audioService.getState() == PlayerState.Paused)
		{
			// A paused service starts the time blinking immediately, so the paused state shows at
			// connect time.
			Audio95488.startTimeBlinking(this.audio);
		}
		if((this.audio.playlist != null) && (this.audio.audioService != null))
		{
			Playlist today = this.audio.audioService.getPlaylist();
			if(today == null || today.size() == 0)
			{
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.refresh();
				this.audio.audioService.setAutoPlay(Audio95488.autoPlayEnabled);
			}
			else if(this.audio.playlist.isCopyOf(today))
			{
				// Adopt the playlist the service is already playing
				this.audio.playlist = today;
				this.audio.audioService.refresh();
				this.audio.audioService.setAutoPlay(Audio95488.autoPlayEnabled);
				ListAdapter adapter = this.audio.getListAdapter();
				if(adapter != null)
				{
					((PlaylistAdapter)adapter).setPlaylist(today);
				}
			}
			// The initial seek and scroll are applied only when pendingInitialSeek is set.
			if(this.audio.pendingInitialSeek)
			{
				Audio95488.refreshList(this.audio, this.audio.getListView());
				// The flag is cleared after the refresh, so a later reconnect does not refresh the
				// list a second time.
				Audio95488.clearPendingInitialSeek(this.audio);
			}
		}
		// This runs whether or not a playlist was reconciled.
		Audio95488.updateModeIndicators(this.audio);
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		this.audio.serviceBound = false;
	}
}
