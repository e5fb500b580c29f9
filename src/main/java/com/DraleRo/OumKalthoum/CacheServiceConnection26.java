/*
 * Keeps audio's cache fields in step with the binding: on connect it stores the service, sets
 * cacheBound and switches the service to the cache file named for this activity; on disconnect it
 * clears cacheBound and audio.artworkTask.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection26 implements ServiceConnection
{
    final Audio95414 audio;

    CacheServiceConnection26(Audio95414 audio95414)
    {
        audio = audio95414;
    }
  
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        audio.cacheBound = true;
        // The switch comes right after binding, so lookups made through audio.audioCacheService
        // use this file.
        audio.audioCacheService.switchCache("Audio95414_cache.dat");
        
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        audio.cacheBound = false;
        audio.artworkTask = null;
    }
}
