/*
 * Binds Audio94051 to the cache service. On connect it stores the service, sets
 * cacheServiceConnected and switches to Audio94051_cache.dat. On disconnect it clears the flag and
 * drops cachedAdapter.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the cache service, which is switched to this screen's own cache file.
 */
final class AuxServiceConnection implements ServiceConnection {
	final Audio94051 audio;

	AuxServiceConnection(Audio94051 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.audio.cacheServiceConnected = true;
		this.audio.cacheService.switchCache("Audio94051_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// cacheService is left set here, so cacheServiceConnected, not a null check, tells whether
		// the service is bound.
		this.audio.cacheServiceConnected = false;
		this.audio.cachedAdapter = null;
	}
}
