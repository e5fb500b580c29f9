/*
 * Stores the bound AudioCacheService on an Audio95489, sets cacheServiceBound and switches the
 * service to that activity's own cache file. Disconnecting only clears the bound flag.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22 implements ServiceConnection
{
	private final Audio95489 audio;
	
	CacheServiceConnection22(Audio95489 audio_)
	{
		this.audio = audio_;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		ServiceBinder svc = (ServiceBinder)binder;
		this.audio.cacheService = (AudioCacheService)svc.getService();
		this.audio.cacheServiceBound = true;
		// The switch happens as soon as the service is stored, before this callback returns.
		this.audio.cacheService.switchCache("Audio95489_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		this.audio.cacheServiceBound = false;
	}
}
