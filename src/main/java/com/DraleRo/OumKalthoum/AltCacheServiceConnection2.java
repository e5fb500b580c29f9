/*
 * Connects Audio95419 to the cache service. On connect it stores the service, sets cacheBound and
 * switches the service to this activity's own cache file; on disconnect it clears cacheBound and
 * drops downloadTask.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection2 implements ServiceConnection {
  final Audio95419 audio;
  
  AltCacheServiceConnection2(Audio95419 paramAudio95419) {
    this.audio = paramAudio95419;
  }
  
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
    this.audio.cacheService = (AudioCacheService)((ServiceBinder)paramIBinder).getService();
    this.audio.cacheBound = true;
    this.audio.cacheService.switchCache("Audio95419_cache.dat");
  }
  
  public final void onServiceDisconnected(ComponentName paramComponentName) {
    this.audio.cacheBound = false;
    this.audio.downloadTask = null;
  }
}
