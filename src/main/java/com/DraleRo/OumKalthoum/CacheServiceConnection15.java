/*
 * Holds the activity's cache service while bound and points it at the Audio94037_cache.dat file on
 * every connect; on disconnect the reference is nulled along with the flag, so null checks on
 * cacheService see the loss.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection15 implements ServiceConnection {
    final Audio94037 activity;

    CacheServiceConnection15(Audio94037 audio94037) {
        activity = audio94037;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        activity.cacheService.switchCache("Audio94037_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        activity.cacheServiceBound = false;
        activity.cacheService = null;
    }
}
