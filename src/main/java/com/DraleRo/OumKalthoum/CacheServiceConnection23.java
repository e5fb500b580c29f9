/*
 * On connect, stores the AudioCacheService from the binder, sets ready and points the service at
 * this screen's own cache file name, so the cache state used afterward belongs to Audio95499.
 * Disconnect clears only ready.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection23 implements ServiceConnection {
    final Audio95499 owner;

    CacheServiceConnection23(Audio95499 audio) {
        this.owner = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.owner.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.owner.ready = true;
        this.owner.audioCacheService.switchCache("Audio95499_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.owner.ready = false;
    }
}
