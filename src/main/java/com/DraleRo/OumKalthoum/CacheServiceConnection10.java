/*
 * Binds an Audio95497 screen to the audio cache service. Once connected, it stores the service,
 * marks it bound and points it at the cache file named for this screen.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection {
    final Audio95497 audio;

    CacheServiceConnection10(Audio95497 audio95497) {
        this.audio = audio95497;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.audio.cacheServiceBound = true;
        // The switch happens on every connect, so after a rebind the service again uses this file.
        this.audio.cacheService.switchCache("Audio95497_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // On disconnect the bound flag is cleared.
        this.audio.cacheServiceBound = false;
    }
}
