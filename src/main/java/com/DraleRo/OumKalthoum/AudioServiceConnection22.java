/*
 * Connects an Audio95489 activity to the playback service. When the binder arrives it stores the
 * service, marks it bound, refreshes the seek bar and reconciles the activity's playlist with the
 * service's. If the service has no tracks it is given the activity's playlist; if the activity
 * holds a copy of the service's playlist, the activity takes the service's instance instead.
 * Disconnecting only clears serviceBound.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListAdapter;

final class AudioServiceConnection22 implements ServiceConnection
{
	private final Audio95489 audio;

	AudioServiceConnection22(Audio95489 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		this.audio.audioService		= (AudioService)((ServiceBinder)binder).getService();
		this.audio.serviceBound	= true;
		this.audio.updateSeekBar();
		// A service that is already paused starts the current-time blink as soon as the connection
		// is made.
		if(this.audio.audioService.getState() == PlayerState.Paused)
		{
			this.audio.blinkCurrentTime();
		}
		if((this.audio.playlist != null) && (this.audio.audioService != null))
		{
			Playlist today = this.audio.audioService.getPlaylist();
			if(today == null || today.size() == 0)
			{
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.refresh();
				this.audio.audioService.setAutoPlay(Audio95489.autoPlayEnabled);
			}
			else if(this.audio.playlist.isCopyOf(today))
			{
				// Adopt the playlist the service is already playing
				this.audio.playlist = today;
				this.audio.audioService.refresh();
				this.audio.audioService.setAutoPlay(Audio95489.autoPlayEnabled);
				ListAdapter adapter = this.audio.getListAdapter();
				if(adapter != null)
				{
					((PlaylistAdapter)adapter).setPlaylist(today);
				}
			}
			// initialLoad limits the list refresh to the first connection that has a playlist, and
			// it is cleared after that refresh.
			if(this.audio.initialLoad)
			{
				this.audio.updateListAdapter(this.audio.getListView());
				this.audio.initialLoad = false;
			}
		}
		// Mode indicators are updated even when there is no playlist to reconcile.
		this.audio.updateModeIndicators();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		this.audio.serviceBound = false;
	}
}
