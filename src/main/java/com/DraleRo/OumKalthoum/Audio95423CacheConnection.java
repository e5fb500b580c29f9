/*
 * Handles binding callbacks for the audio cache service of an Audio95423 screen. On connect it
 * stores the service, marks a restore as pending and selects this screen's cache file. On
 * disconnect it clears the pending state.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95423CacheConnection
implements ServiceConnection {
    final Audio95423 audio;

    Audio95423CacheConnection(Audio95423 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Same binder cast as the audio connection. A different binder type throws here.
        this.audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        // Raised on every connect, so a reconnect after a disconnect marks a restore as pending
        // again.
        this.audio.pendingRestore = true;
        // Points the service at this activity's own cache file.
        this.audio.cacheService.switchCache("Audio95423_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // Disconnect clears pendingRestore and the cache map reference. The cacheService field
        // itself is not reset.
        this.audio.pendingRestore = false;
        this.audio.pendingLoader = null;
    }
}
