/*
 * Supplies Audio94041 with the cache service once bound and switches that service to this player's
 * own cache file.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps cacheService and cacheServiceBound on Audio94041 in step with the cache service binding.
 */
final class CacheServiceConnectionB2 implements ServiceConnection {
    final Audio94041 audioPlayer;

    CacheServiceConnectionB2(Audio94041 activity) {
        audioPlayer = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder svc = (ServiceBinder) service;
        audioPlayer.cacheService = (AudioCacheService)svc.getService();
        audioPlayer.cacheServiceBound = true;
        // The file name differs from Audio94040's, so each player reads and writes its own cache
        // data.
        audioPlayer.cacheService.switchCache("Audio94041_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        audioPlayer.cacheServiceBound = false;
        // Clearing the reference after the flag leaves later callers either a live service or
        // null.
        audioPlayer.cacheService = null;
    }
}
