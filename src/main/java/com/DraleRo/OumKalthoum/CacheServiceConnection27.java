/*
 * Connects the activity to the cache service and switches that service to this activity's own
 * cache file on connect. On disconnect it clears cacheServiceBound and drops playlistAdapter.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection27 implements ServiceConnection {
    final Audio95415 audio;


    CacheServiceConnection27(Audio95415 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        audio.cacheService = (AudioCacheService)((ServiceBinder) ibinder).getService();
        audio.cacheServiceBound = true;
        audio.cacheService.switchCache("Audio95415_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        audio.cacheServiceBound = false;
        audio.playlistAdapter = null;
    }
}
