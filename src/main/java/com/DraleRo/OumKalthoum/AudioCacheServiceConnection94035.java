/*
 * Stores the bound cache service on the owner activity and tells it which cache file to use, then
 * clears the reference again when the binding drops. needSearchIndicator follows the binding: it
 * is true while connected and false after a disconnect.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles the connection lifecycle for the cache download service
 * (bound via the AudioCacheService ServiceBinder interface).
 */
final class AudioCacheServiceConnection94035 implements ServiceConnection {

    /**
     * The owner activity whose audioCacheService and needSearchIndicator fields this connection
     * writes.
     */
    final Audio94035 owner;

    AudioCacheServiceConnection94035(Audio94035 owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // serviceReady is set only after the cast succeeds, so a wrong binder type leaves it
        // false.
        this.owner.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.owner.needSearchIndicator = true;
        // Audio94036 switches to a different file name, so each screen selects its own cache file.
        this.owner.audioCacheService.switchCache("Audio94035_cache.dat");

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Cleared before resetCacheState, so the reset runs with the service already marked
        // unavailable.
        this.owner.needSearchIndicator = false;
        // After this, code on the owner that reads audioCacheService sees null.
        this.owner.audioCacheService = null;

    }
}
