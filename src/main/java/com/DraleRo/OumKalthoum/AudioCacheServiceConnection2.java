/*
 * Binds the Audio94036 activity to its cache service. On connect it takes the service from the
 * ServiceBinder, sets cacheServiceBound and switches the cache to "Audio94036_cache.dat". On
 * disconnect it clears both fields, so owner code must check them before use.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles the connection lifecycle for the cache download service.
 */
final class AudioCacheServiceConnection2 implements ServiceConnection {

    final Audio94036 owner;

    AudioCacheServiceConnection2(Audio94036 owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must implement ServiceBinder; any other binder throws ClassCastException
        // here.
        this.owner.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.owner.cacheServiceBound = true;
        this.owner.cacheService.switchCache("Audio94036_cache.dat");

    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        this.owner.cacheServiceBound = false;
        this.owner.cacheService = null;

    }
}
