/*
 * Connection for the cache service of Audio95420. On connect it stores the service, marks it
 * started and switches the cache to the Audio95420_cache.dat store. On disconnect it clears the
 * started flag and pendingTask.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95420CacheConnection implements ServiceConnection {
    final Audio95420 audio;

    Audio95420CacheConnection(Audio95420 audio) {
        this.audio = audio;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or the casts
        // throw ClassCastException.
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.serviceStarted = true;
        this.audio.cacheService.switchCache("Audio95420_cache.dat");
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        // On disconnect the cache map reference is cleared.
        this.audio.serviceStarted = false;
        this.audio.pendingTask = null;
    }
}
