package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at this activity's own cache file.
 */
final class CacheServiceConnection30 implements ServiceConnection {
	final Audio95424 activity;

	CacheServiceConnection30(Audio95424 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
	// get service
	ServiceBinder binder = (ServiceBinder) service;
	activity.cacheService = (AudioCacheService) binder.getService();
	// set binding status
	activity.cacheBound = true;
	// The cache file is switched on every connect, because each activity uses its own file name.
	activity.cacheService.switchCache("Audio95424_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
	// The bound flag is cleared before the pending playlist load is dropped.
	activity.cacheBound = false;
	activity.pendingPlaylistLoad = null;
	}
}
