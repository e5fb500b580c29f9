/*
 * Connection for the cache service: on connect it stores the service on the activity, sets
 * pendingRestore and switches the service to the activity's cache file. On disconnect it clears
 * pendingRestore but keeps the service reference.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection14 implements ServiceConnection {
    final Audio95503 activity;

    CacheServiceConnection14(Audio95503 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.pendingRestore = true;
        this.activity.audioCacheService.switchCache("Audio95503_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.pendingRestore = false;
    }
}
