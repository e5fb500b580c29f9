/*
 * Stores the bound AudioCacheService on an Audio95488, sets cacheServiceBound and switches the
 * service to Audio95488_cache.dat. On disconnect the flag is cleared and the activity's cache
 * loader is released.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection
{
	private final Audio95488 audio;
	
	CacheServiceConnection6(Audio95488 audio_)
	{
		this.audio = audio_;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		ServiceBinder svc = (ServiceBinder)binder;
		this.audio.audioCacheService = (AudioCacheService)svc.getService();
		this.audio.cacheServiceBound = true;
		this.audio.audioCacheService.switchCache("Audio95488_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		this.audio.cacheServiceBound = false;
		// The bind path has no matching step; only disconnection clears the cache loader.
		Audio95488.clearCacheLoader(this.audio);
	}
}
