/*
 * Connects the activity to the cache service and switches that service to this activity's own
 * cache file on connect. On disconnect it clears cacheServiceBound and drops playlistAdapter.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection28 implements ServiceConnection {
    final Audio95416 audio;

    CacheServiceConnection28(Audio95416 audio) {
        this.audio = audio;

    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder) ibinder).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.switchCache("Audio95416_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        audio.cacheServiceBound = false;
        audio.playlistAdapter = null;
    }
}
