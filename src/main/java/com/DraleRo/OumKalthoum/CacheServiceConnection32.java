/*
 * Binds Audio95474 to AudioCacheService. On connect it sets cacheServiceBound and switches to
 * Audio95474_cache.dat; on disconnect it clears the flag and calls Audio95474.clearListFetchTask.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** 
 * Class that initializes caching functionality by connecting to the
 * bound {@link AudioCacheService}.
 */
final class CacheServiceConnection32 implements ServiceConnection {
	
	final Audio95474 activity;

	CacheServiceConnection32(Audio95474 activity) {
		this.activity = activity;
	}
	
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Assumes the binder is a ServiceBinder wrapping an AudioCacheService.
		activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();		
		activity.cacheServiceBound = true;
		//Begin loading cache info
		activity.cacheService.switchCache("Audio95474_cache.dat");
	}	

	/**
	 * cacheService is not nulled here, so cacheServiceBound is the flag that tells whether the
	 * service is usable.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheServiceBound = false;
		
		// Without the cache service, the cache map reference is cleared.
		Audio95474.clearListFetchTask(activity);			
	}
}
