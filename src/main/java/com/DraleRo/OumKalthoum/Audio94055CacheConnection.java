package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for AudioCacheService for this playlist.
 */
final class Audio94055CacheConnection implements ServiceConnection {
	private final Audio94055 audio;
	
	Audio94055CacheConnection(Audio94055 a) {
		audio = a;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audio.serviceStarted = true;
		// Every bind switches the service to this activity's cache file before it is used here.
		audio.cacheService.switchCache("Audio94055_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only serviceStarted is cleared; cacheService keeps its reference.
		audio.serviceStarted = false;
	}
}
