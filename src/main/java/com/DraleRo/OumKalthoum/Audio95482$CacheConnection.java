/*
 * Service connection for the cache service. When the binder arrives, it is cast to ServiceBinder,
 * and the AudioCacheService it returns is stored in the activity's cacheService field before the
 * cache file is switched. A disconnect changes nothing, so cacheService keeps its last value.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95482$CacheConnection implements ServiceConnection {
    final Audio95482 activity;

    Audio95482$CacheConnection(Audio95482 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // The service switches to the cache file named for this activity as soon as it binds.
        activity.cacheService.switchCache("Audio95482_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName className) {
    }
}
