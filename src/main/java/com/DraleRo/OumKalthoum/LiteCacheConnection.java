/*
 * Binds the activity to the cache service: on connect it stores the service, sets playerBound and
 * points the service at this activity's own cache file; on disconnect it clears both.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LiteCacheConnection implements ServiceConnection {
    final Audio94057 activity;

    @Override
    public final void onServiceConnected(final ComponentName className,
            final IBinder binder) {
        // The binder must be the ServiceBinder wrapper, or the cast fails.
        activity.cacheService = (AudioCacheService) ((ServiceBinder)binder).getService();

        activity.playerBound = true;

        activity.cacheService.switchCache("Audio94057_cache.dat");
    }

    LiteCacheConnection(final Audio94057 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        activity.playerBound = false;

        activity.cacheService = null;

    }
}
