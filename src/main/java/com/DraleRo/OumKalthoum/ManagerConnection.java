/*
 * Keeps Audio94054's cacheService and serviceStarted fields in step with its binding to the cache
 * service. Connect stores the service, raises the flag and switches the cache file; disconnect
 * only lowers the flag.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ManagerConnection implements ServiceConnection {
	final Audio94054 audio;

	ManagerConnection(Audio94054 audio) {
		this.audio = audio;
	}

	/**
	 * The binder must be a ServiceBinder whose service is an AudioCacheService, or the casts throw
	 * ClassCastException.
	 */
	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		// The cache is switched to this screen's file on every connect.
		this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.audio.serviceStarted = true;
		this.audio.cacheService.switchCache("Audio94054_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Disconnect clears the flag but leaves cacheService as it is.
		this.audio.serviceStarted = false;
	}
}
