package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Called when connection with cache service is established and when it breaks. */
final class CacheServiceConnection13 implements ServiceConnection {
    final Audio95501 audio;

    CacheServiceConnection13(Audio95501 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder, or this cast throws.
        audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        // The cache file name is tied to this activity class; CacheServiceConnectionB uses
        // Audio95502_cache.dat.
        audio.cacheServiceBound = true;

        // Switch cache to apps cache file
        audio.cacheService.switchCache("Audio95501_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // cacheService keeps its reference; only the flag is cleared.
        audio.cacheServiceBound = false;
    }
}
