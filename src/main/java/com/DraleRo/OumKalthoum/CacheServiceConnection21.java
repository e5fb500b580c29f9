/*
 * Keeps the activity's cache service in step with the binding. On connect it stores the service,
 * sets serviceReady and loads the cache from Audio94058_cache.dat. On disconnect it clears both
 * the flag and the reference.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection21
  implements ServiceConnection
{
  final Audio94058 activity;
  
  CacheServiceConnection21(Audio94058 paramAudio94058)
  {
    this.activity = paramAudio94058;
  }
  
  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.activity.cacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.activity.serviceReady = true;
    this.activity.cacheService.loadCache("Audio94058_cache.dat");
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.activity.serviceReady = false;
    this.activity.cacheService = null;
  }
}
