/*
 * Supplies Audio94040 with the cache service when the binding comes up and points that service at
 * the player's own cache file.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the cache service reference and cacheServiceConnected on Audio94040 in step with the binding.
 */
final class CacheServiceConnection16 implements ServiceConnection {
    final Audio94040 audioPlayer;

    CacheServiceConnection16(Audio94040 audio) {
        audioPlayer = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder svc = (ServiceBinder) service;
        audioPlayer.audioCacheService = (AudioCacheService) svc.getService();
        audioPlayer.cacheServiceConnected = true;
        // The switch runs after the reference and flag are set, and the file name differs from the
        // one Audio94041 uses, so the two players keep separate cache data.
        audioPlayer.audioCacheService.switchCache("Audio94040_cache.dat");

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        audioPlayer.cacheServiceConnected = false;
        // A null reference makes code that checks audioCacheService, such as the cache refresh
        // task, skip its work.
        audioPlayer.audioCacheService = null;

    }
}
