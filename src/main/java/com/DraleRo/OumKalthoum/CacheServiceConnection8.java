/*
 * On connect, stores the cache service, marks it bound and switches it to the cache file named for
 * Audio95494; on disconnect, only clears the bound flag.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
    final Audio95494 audio;

    CacheServiceConnection8(Audio95494 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheServiceBound = true;
        // switchCache is called on every connect, so each rebind points the service at this file
        // again.
        this.audio.cacheService.switchCache("Audio95494_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.cacheServiceBound = false;
    }
}
