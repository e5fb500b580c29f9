/*
 * Connects Audio95418 to the cache service. On connect it stores the service, sets wasPlaying to
 * true and switches to this activity's cache file; disconnect sets wasPlaying back to false.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection29 implements ServiceConnection {
  final Audio95418 audio;
  
  CacheServiceConnection29(Audio95418 paramAudio95418) {
    this.audio = paramAudio95418;
  }
  
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
    this.audio.cacheService = (AudioCacheService)((ServiceBinder)paramIBinder).getService();
    this.audio.wasPlaying = true;
    // The file name differs from the one Audio95419 passes, so the two activities point the
    // service at different cache files.
    this.audio.cacheService.switchCache("Audio95418_cache.dat");
  }
  
  public final void onServiceDisconnected(ComponentName paramComponentName) {
    this.audio.wasPlaying = false;
    // The cache map reference is cleared together with the bound flag.
    this.audio.downloadTask = null;
  }
}
