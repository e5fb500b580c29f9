/*
 * Receives the cache service binding for Audio95487: on connect it stores the service, marks it
 * bound, and points the service at this activity's own cache file.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
    final Audio95487 audio;

    CacheServiceConnection5(Audio95487 audio95487)
    {

        super();


        this.audio = audio95487;

    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        ServiceBinder servicebinder;


        // The binder is cast to ServiceBinder, so binding any other kind of service would throw
        // ClassCastException here.
        servicebinder = (ServiceBinder)ibinder;
        this.audio.audioCacheService = (AudioCacheService)servicebinder.getService();
        this.audio.cacheBound = true;
        // The cache file is switched right after the service is stored, so later cache calls on
        // that service use this file name.
        this.audio.audioCacheService.switchCache("Audio95487_cache.dat");

    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // On disconnect only the bound flag is cleared.
        this.audio.cacheBound = false;
    }
}
