/*
 * Receives the cache service binding for the Audio95412 activity, stores the service and a bound
 * flag on the activity, and selects that activity's cache file as soon as the connection is made.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection {

	final Audio95412 activity;
	
	AltCacheServiceConnection(Audio95412 activity) {
		this.activity = activity;
	}
	
	// Service connected
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {

		// Service to use for cache management
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheServiceBound = true;
		// switchCache is called through the field assigned above, so it has to come after that
		// assignment.
		activity.cacheService.switchCache("Audio95412_cache.dat");
	}

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    	activity.cacheServiceBound = false;
    	// A disconnect also drops any pending playlist load, not only the bound flag.
    	activity.pendingPlaylistLoad = null;
    }

}
