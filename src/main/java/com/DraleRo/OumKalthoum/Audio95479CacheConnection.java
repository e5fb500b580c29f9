/*
 * A ServiceConnection that stores the bound AudioCacheService and sets cacheBound on Audio95479
 * when connected. When the connection is lost, cacheBound and loadTask are cleared, but the
 * service reference stays as it was.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at Audio95479's own cache file.
 */
final class Audio95479CacheConnection implements ServiceConnection {

	final Audio95479 activity;

	Audio95479CacheConnection(Audio95479 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheBound = true;
		// The service is pointed at this file on every connect, not only the first, and only after
		// the reference and flag are stored.
		activity.audioCacheService.switchCache("Audio95479_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheBound = false;
		activity.loadTask = null;
	}
}
