/*
 * Connects the owner to the audio cache service. On connect it keeps the service, sets pendingBind
 * and switches the service to this screen's cache file. On disconnect it clears pendingBind and
 * the playlist loader.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            Audio95413, AudioCacheService, ServiceBinder

final class CacheServiceConnection25
    implements ServiceConnection
{

    final Audio95413 owner;

    CacheServiceConnection25(Audio95413 audio95413)
    {
        owner = audio95413;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder is cast to ServiceBinder and its service to AudioCacheService, so any other
        // binder type throws ClassCastException here.
        owner.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        owner.pendingBind = true;
        owner.cacheService.switchCache("Audio95413_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        owner.pendingBind = false;
        Audio95413.clearPlaylistLoader(owner);
    }
}
