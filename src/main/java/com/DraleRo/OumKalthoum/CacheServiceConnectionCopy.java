package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binding callback for {@link AudioCacheService}. Keeps a local reference and
 * switches to this activity's cache file once the service is ready.
 */
final class CacheServiceConnectionCopy implements ServiceConnection {

	final Audio94047 activity;

	CacheServiceConnectionCopy(final Audio94047 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioCacheService.
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// detached is true while this binding holds and false after disconnect.
		activity.detached = true;
		// The cache is switched to this activity's own file on every connect, including
		// reconnects.
		activity.cacheService.switchCache("Audio94047_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Cleared before the service is dropped.
		activity.detached = false;
		activity.cacheService = null;
	}
}
