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
        this.activity.audioCacheService = (AudioCacheService) serviceBinder
                .getService();
        this.activity.cacheBound = true;
        // Switched on every connect, so after a rebind the service again uses this activity's own
        // cache file.
        this.activity.audioCacheService.switchCache("Audio95485_cache.dat");
        Audio95485.access$4800();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // audioCacheService keeps its reference; only cacheBound reports the disconnect.
        this.activity.cacheBound = false;
        Audio95485.access$7800(this.activity);
        Audio95485.access$4800();
    }
}
