/*
 * Binding callback for Audio94049's cache service. On connect it stores the service, raises
 * pendingStart and switches the service to the "Audio94049_cache.dat" file.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class TwoCacheServiceConnection implements ServiceConnection {
  final Audio94049 activity;

  TwoCacheServiceConnection(Audio94049 activity) { this.activity = activity; }

  @Override
  public void onServiceConnected(ComponentName className, IBinder rawBinder) {
    activity.cacheService = (AudioCacheService)((ServiceBinder) rawBinder).getService();
    activity.pendingStart = true;
    activity.cacheService.switchCache("Audio94049_cache.dat");
  }

  @Override
  public void onServiceDisconnected(ComponentName className) {
    // pendingStart is cleared. cacheService keeps its reference.
    activity.pendingStart = false;
    // Drops the screen's reference to any playlist load task.
    activity.playlistLoadTask = null;
  }
}
