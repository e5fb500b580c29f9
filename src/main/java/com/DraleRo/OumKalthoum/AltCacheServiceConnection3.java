/*
 * Connects the activity to the cache service. On connect it stores the service, turns autoPlay on
 * and switches to this screen's cache file; on disconnect it turns autoPlay off and clears the
 * list.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection3 implements ServiceConnection {
	final Audio95428 activity;

	AltCacheServiceConnection3(Audio95428 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
	// get service
	ServiceBinder binder = (ServiceBinder) service;
	activity.cacheService = (AudioCacheService) binder.getService();
	activity.autoPlay = true;
	// This must come after cacheService is assigned, because the call goes through that field.
	activity.cacheService.switchCache("Audio95428_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
	activity.autoPlay = false;
	activity.clearListHelper();
	}
}
