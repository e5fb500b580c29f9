/*
 * Binds the activity to its cache service: on connect it stores the service, marks it bound and
 * switches the cache to this activity's own data file; on disconnect it clears the bound flag and
 * drops the list loader.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection3 implements ServiceConnection {
	final Audio94052 audio;

	CacheConnection3(Audio94052 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		// The service field and bound flag are set before switchCache, so both are in place when
		// the switch is requested.
		this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.audio.cacheServiceBound = true;
		this.audio.cacheService.switchCache("Audio94052_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		this.audio.cacheServiceBound = false;
		this.audio.listLoader = null;
	}
}
