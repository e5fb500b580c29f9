package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

@SuppressWarnings("WeakerAccess")
final class CacheServiceConnection17 implements ServiceConnection
{
	final Audio94043 owner;
	CacheServiceConnection17(final Audio94043 owner){
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder binder)
	{
		// Every connect switches the service to this screen's own cache file; Audio94044 uses its
		// own file name.
		owner.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		// The cache connection sets playerConnected here, not serviceBound.
		owner.playerConnected = true;
		//Switch cache to this screen's cache file
		owner.audioCacheService.switchCache("Audio94043_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName componentName)
	{
		//Flag connection to cache service
		owner.playerConnected = false;
		// The flag is cleared before clearPlaylistLoadTask runs.
		Audio94043.clearPlaylistLoadTask(owner);
	}
	
}
