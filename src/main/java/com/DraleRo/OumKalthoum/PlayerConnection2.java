package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, the activity and the service settle on one shared playlist, depending on whether the
 * service already holds one.
 */
final class PlayerConnection2 implements ServiceConnection {
	final Audio94052 audio;

	PlayerConnection2(Audio94052 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		this.audio.playbackService = (AudioService) ((ServiceBinder) service).getService();
		this.audio.isBoundToService = true;
		this.audio.updateSeekBar();
		Audio94052.access$4000();
		if (this.audio.playbackService.getState() == PlayerState.Paused) {
			Audio94052.access$6800(this.audio);
		}
		if (this.audio.playlist != null && this.audio.playbackService != null) {
			Playlist pl = this.audio.playbackService.getPlaylist();
			// A null or empty service playlist takes the activity's playlist, followed by reset
			// and applyOptions.
			if (pl == null || pl.size() == 0) {
				this.audio.playbackService.setPlaylist(this.audio.playlist);
				this.audio.playbackService.reset();
				AudioService audioService = this.audio.playbackService;
				audioService.applyOptions(Audio94052.access$4800());
			} else {
				// When the contents match, the activity adopts the service's instance so both hold
				// the same object, and the adapter is pointed at it. If they don't match, neither
				// side changes.
				if (this.audio.playlist.matches(pl)) {
					this.audio.playlist = pl;
					this.audio.playbackService.reset();
					AudioService audioService = this.audio.playbackService;
					audioService.applyOptions(Audio94052.access$4800());
					Audio94052.access$4800();
					PlaylistAdapter adapter = (PlaylistAdapter) this.audio
							.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(pl);
					}
				}
			}
			Audio94052.access$4800();
			// The first-start steps run only when the activity has a playlist.
			if (this.audio.isFirstStart) {
				Audio94052.access$7600(this.audio);
				Audio94052.access$7700(this.audio);
			}
		}
		Audio94052.access$7100(this.audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		this.audio.isBoundToService = false;
	}
}
