/*
 * Tracks the binding to the cache service for Audio95492. On connect it stores the service, sets
 * playerReady and switches to that activity's own cache file. On disconnect it only clears
 * playerReady.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnectionAlt implements ServiceConnection {
	final Audio95492 activity;
	CacheConnectionAlt(Audio95492 p1) {
		activity=p1;
	}

	@Override
	public final void onServiceConnected(ComponentName p1,IBinder service) {
		activity.cacheService=(AudioCacheService)((ServiceBinder)service).getService();
		activity.playerReady=true;
		activity.cacheService.switchCache("Audio95492_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName p1) {
		activity.playerReady=false;
    }

}
