/*
 * Keeps Audio94042's audioCacheService and serviceReady in step with the cache binding. A
 * reconnect switches to the same cache file again.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection94042 implements ServiceConnection {
	final Audio94042 activity;
	
	CacheServiceConnection94042(Audio94042 activity){
		this.activity = activity;
	}
	
	/**
	 * Every connect marks the service ready and switches it to this activity's cache file,
	 * Audio94042_cache.dat.
	 */
	public void onServiceConnected(ComponentName name, IBinder service) {
		// A binder that is not a ServiceBinder, or a service that is not an AudioCacheService,
		// throws ClassCastException here.
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		activity.serviceReady = true;  
        activity.audioCacheService.switchCache("Audio94042_cache.dat");
	}

	/**
	 * serviceReady is cleared before onCacheDisconnected runs.
	 */
	public void onServiceDisconnected(ComponentName name) {
	    activity.serviceReady = false;
	    activity.audioCacheService = null;
	}
}
