/*
 * Binds the activity to the audio cache service. On connect it stores the service, marks it bound
 * and switches the service to the "Audio95475_cache.dat" cache; on disconnect it only clears the
 * bound flag.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95475CacheServiceConnection
implements ServiceConnection {
    final Audio95475 activity;

    Audio95475CacheServiceConnection(Audio95475 activity) {
        this.activity = activity;
    }

    /**
     * The cache table is loaded from Audio95475_cache.dat as soon as the service binds.
     */
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast assumes the binder is a ServiceBinder; any other binder type throws
        // ClassCastException here.
        this.activity.cacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
        this.activity.cacheBound = true;
        this.activity.cacheService.switchCache("Audio95475_cache.dat");
    }

    /**
     * The bound flag drops before the binding is cleared.
     */
    public final void onServiceDisconnected(ComponentName componentName) {
        // cacheService keeps its last reference, so only cacheBound shows that the connection is
        // gone.
        this.activity.cacheBound = false;
    }
}
