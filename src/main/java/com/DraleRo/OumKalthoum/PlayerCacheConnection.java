/*
 * Binds the activity to the cache service: on connect it stores the service, sets
 * cacheServiceBound and switches the service to this activity's cache file; on disconnect it
 * clears cacheServiceBound and playlistLoader.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerCacheConnection implements ServiceConnection {
    final Audio94056 activity;

    @Override
    public final void onServiceConnected(final ComponentName className,
            final IBinder binder) {
        // The binder must be the ServiceBinder wrapper, or the cast fails.
        activity.cacheService = (AudioCacheService) ((ServiceBinder)binder).getService();

        activity.cacheServiceBound = true;

        activity.cacheService.switchCache("Audio94056_cache.dat");
    }

    PlayerCacheConnection(final Audio94056 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        activity.cacheServiceBound = false;

        activity.playlistLoader = null;

    }
}
