/*
 * Binds Audio95500 to its cache service. On connection it stores the service taken from the
 * binder, raises serviceReady and points the service at its own cache file. On disconnection it
 * lowers the flag.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection
    implements ServiceConnection
{
    final Audio95500 audio;

    AudioCacheConnection(Audio95500 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder, or the cast throws ClassCastException.
        audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.serviceReady = true;
        // Runs after cacheService is assigned, so the service is in place before the cache file is
        // switched.
        audio.cacheService.switchCache("Audio95500_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared.
        audio.serviceReady = false;
    }
}
