/*
 * Receives the bound cache service for the activity. On connect it stores the service, sets
 * cacheReady and points the service at this activity's cache file; on disconnect it clears
 * cacheReady and loadingTask. The binder must be a ServiceBinder whose service is an
 * AudioCacheService, or the casts throw.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95480CacheConnection implements ServiceConnection
{
    final Audio95480 activity;
    
    Audio95480CacheConnection(final Audio95480 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        // cacheReady is set before the service switches to this activity's own cache file,
        // Audio95480_cache.dat.
        this.activity.cacheReady = true;
        this.activity.audioCacheService.switchCache("Audio95480_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // On disconnect the flag drops and the cache map reference is cleared.
        this.activity.cacheReady = false;
        // Only loadingTask is dropped here, while audioCacheService keeps its last value.
        this.activity.loadingTask = null;
    }
}
