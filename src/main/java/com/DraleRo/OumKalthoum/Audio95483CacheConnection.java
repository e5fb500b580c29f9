/*
 * Receives the AudioCacheService binding for an Audio95483 instance. On connect it unwraps the
 * ServiceBinder, stores the service and sets cacheBound, then points the service at this screen's
 * cache file. On disconnect only the flag drops.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95483CacheConnection implements ServiceConnection {
	final Audio95483 audio;
	
	Audio95483CacheConnection(Audio95483 audio) {
		this.audio = audio;
	}
	
	/*
	 * Runs when connection to service is established
	 */
	public final void onServiceConnected(
		ComponentName className, 
		IBinder service
	) {
		// The binder must be a ServiceBinder; any other binder fails here with ClassCastException.
		ServiceBinder binder = (ServiceBinder)service;
		
		audio.cacheService = (AudioCacheService)binder.getService();
		// The flag is set before switchCache runs, so it is already true while the cache file
		// changes.
		audio.cacheBound = true;
		// The service switches to the cache file named for this activity as soon as it binds.
		audio.cacheService.switchCache("Audio95483_cache.dat");
	}

	/*
	 * Runs when service disconnects
	 */
	public final void onServiceDisconnected(ComponentName className) {
		// Only the bound flag is cleared; cacheService keeps its reference.
		audio.cacheBound = false;
	}
}
