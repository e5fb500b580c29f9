/*
 * Takes the caching service when binding completes, stores it on the activity and marks it bound,
 * then switches the service to the cache file named for Audio95485.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the caching service and switches it to this
 * activity's cache file.
 */
final class CacheServiceConnection4 implements ServiceConnection {
    final Audio95485 activity;
    
    CacheServiceConnection4(final Audio95485 audio) {
        this.activity = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name,
            final IBinder binder) {
        final ServiceBinder serviceBinder = (ServiceBinder) binder;
        // The cast assumes the binder is a ServiceBinder wrapping an AudioCacheService; any other
        // binder throws ClassCastException.
        this.activity.m_AudioCacheService = (AudioCacheService) serviceBinder
                .getService();
        this.activity.m_CacheBound = true;
        this.activity.m_AudioCacheService.switchCache("Audio95485_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Only the bound flag drops to false; the stored service reference is left as it was.
        this.activity.m_CacheBound = false;
    }
}
