/*
 * Connects the screen to AudioCacheService. On connect it stores the service, sets
 * pendingCacheSync and switches the cache to this screen's file. On disconnect it clears the flag
 * and drops pendingLoader.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio94053CacheConnection implements ServiceConnection {
	final Audio94053 audio;

	Audio94053CacheConnection(Audio94053 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		// The cache is switched to this screen's file on every connect.
		this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// The flag is raised before switchCache, so it is already true while the switch runs.
		this.audio.pendingCacheSync = true;
		this.audio.cacheService.switchCache("Audio94053_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Disconnect clears the flag but leaves cacheService as it is.
		this.audio.pendingCacheSync = false;
		this.audio.pendingLoader = null;
	}
}
