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
        // The cache is loaded from Audio95497_cache.dat as soon as the service is bound.
        this.audio.cacheService.loadCache("Audio95497_cache.dat");
        Audio95497.getCurrentKey();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // On disconnect the bound flag is cleared and this screen's cache state is discarded.
        this.audio.cacheServiceBound = false;
        Audio95497.clearCacheState(this.audio);
        Audio95497.getCurrentKey();
    }
}
