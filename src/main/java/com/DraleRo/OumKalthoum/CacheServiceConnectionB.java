package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Called when connection with cache service is established and when it breaks. */
final class CacheServiceConnectionB implements ServiceConnection {
    final Audio95502 audio;

    CacheServiceConnectionB(Audio95502 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast assumes a ServiceBinder and throws for any other binder.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        // This activity class uses its own cache file; CacheServiceConnection13 uses
        // Audio95501_cache.dat.
        audio.cacheServiceBound = true;

        // Switch cache to apps cache file
        audio.audioCacheService.switchCache("Audio95502_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The audioCacheService field stays set; only the bound flag is cleared.
        audio.cacheServiceBound = false;
    }
}
