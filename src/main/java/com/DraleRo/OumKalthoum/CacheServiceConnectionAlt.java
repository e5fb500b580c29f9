package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

@SuppressWarnings("WeakerAccess")
final class CacheServiceConnectionAlt implements ServiceConnection
{
	final Audio94044 owner;
	CacheServiceConnectionAlt(final Audio94044 owner){
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder binder)
	{
		// Every connect switches the service to this screen's own cache file; Audio94043 uses its
		// own file name.
		owner.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		// The cache connection sets cacheBound here; the player connection sets bound.
		owner.cacheBound = true;
		//Switch cache to this screen's cache file
		owner.cacheService.switchCache("Audio94044_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName componentName)
	{
		//Flag connection to cache service
		owner.cacheBound = false;
		// The flag is cleared before the service is dropped.
		owner.cacheService = null;
	}
	
}
