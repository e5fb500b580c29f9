/*
 * Binding callback for Audio94050's cache service. On connect it stores the service, raises
 * pendingStart and switches the service to this screen's own cache file, so it does not share
 * entries with other screens.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ThreeCacheServiceConnection implements ServiceConnection {
  final Audio94050 activity;

  ThreeCacheServiceConnection(Audio94050 activity) { this.activity = activity; }

  @Override
  public void onServiceConnected(ComponentName className, IBinder rawBinder) {
    activity.cacheService = (AudioCacheService)((ServiceBinder) rawBinder).getService();
    activity.pendingStart = true;
    activity.cacheService.switchCache("Audio94050_cache.dat");
  }

  @Override
  public void onServiceDisconnected(ComponentName className) {
    // On disconnect, pendingStart clears. cacheService stays set.
    activity.pendingStart = false;
    // Drops the screen's reference to any playlist load task.
    activity.playlistLoadTask = null;
  }
}
