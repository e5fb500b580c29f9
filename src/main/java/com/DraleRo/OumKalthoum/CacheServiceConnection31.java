/*
 * When the service connects, the activity gets the service from the binder, marks it bound and
 * points it at its own cache file. On disconnect it clears the bound flag and listHelper.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection31 implements ServiceConnection {
    final Audio95472 activity;

    CacheServiceConnection31(Audio95472 audio95472) {
        this.activity = audio95472;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder whose getService returns an AudioCacheService, or the
        // casts throw ClassCastException.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.activity.cacheBound = true;
        // The switch runs only after cacheService and cacheBound are set, so both hold the new
        // service by the time the file is chosen.
        this.activity.cacheService.switchCache("Audio95472_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.cacheBound = false;
        // The cache map reference is cleared on disconnect.
        this.activity.listHelper = null;
    }
}
