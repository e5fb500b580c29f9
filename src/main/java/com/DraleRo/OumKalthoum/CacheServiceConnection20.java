/*
 * Binds Audio94048 to the cache service. On connect it stores the service, sets
 * cacheServiceConnected and switches the service to the player's own cache file; on disconnect it
 * clears both the flag and the reference.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection20 implements ServiceConnection {
    final Audio94048 player;

    CacheServiceConnection20(Audio94048 player2) {
        this.player = player2;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.player.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.player.cacheServiceConnected = true;
        // Runs after the field is set, so later player code finds the service already on this
        // cache file.
        this.player.audioCacheService.switchCache("Audio94048_cache.dat");
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        this.player.cacheServiceConnected = false;
        this.player.audioCacheService = null;
    }
}
