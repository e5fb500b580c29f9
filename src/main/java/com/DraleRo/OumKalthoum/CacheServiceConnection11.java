/*
 * On connect, stores the AudioCacheService from the binder, sets audioCacheBound and points the
 * service at this screen's own cache file name, so the cache state used afterward belongs to
 * Audio95498. Disconnect clears only the flag.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements ServiceConnection {
    final Audio95498 owner;

    CacheServiceConnection11(Audio95498 audio) {
        this.owner = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.owner.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.owner.audioCacheBound = true;
        this.owner.cacheService.switchCache("Audio95498_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.owner.audioCacheBound = false;
    }
}
