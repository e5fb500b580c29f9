/*
 * Binds Audio94038 to AudioCacheService. Connecting stores the service, sets serviceReady and
 * switches to Audio94038_cache.dat; disconnecting clears both the flag and the reference.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps Audio94038's cache service reference and serviceReady in step with the binding.
 */
final class CacheConnection94038 implements ServiceConnection
{
    final Audio94038 activity;

    CacheConnection94038(final Audio94038 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service)
    {
        // The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw
        // ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.serviceReady = true;
        // Each screen selects its own cache file.
        activity.audioCacheService.switchCache("Audio94038_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name)
    {
        activity.serviceReady = false;
        activity.audioCacheService = null;
    }
}
