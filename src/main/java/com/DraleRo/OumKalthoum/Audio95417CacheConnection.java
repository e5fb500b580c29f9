package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95417CacheConnection implements ServiceConnection {

	final Audio95417 audio;

	Audio95417CacheConnection(Audio95417 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Called when the cache service connection is made
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		// Marks a list sync as pending now that the cache service is set.
		audio.pendingListSync = true;
		// The cache is switched to this activity's own file.
		audio.audioCacheService.switchCache("Audio95417_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Called when the connection with the service is disconnected
		audio.pendingListSync = false;
		audio.playlistLoader = null;
	}
}
