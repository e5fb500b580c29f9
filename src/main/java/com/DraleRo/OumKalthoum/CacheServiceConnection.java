/*
 * Binding callback that stores the connected audio cache service on the activity, raises cacheFlag
 * and switches the service to the "Audio95476_cache.dat" cache file.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
   final Audio95476 activity;

   CacheServiceConnection(Audio95476 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      AudioCacheService connected = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.audioCacheService = connected;
      this.activity.cacheFlag = true;
      // switchCache runs on every connection, so a rebind after a disconnect selects the same file
      // again.
      this.activity.audioCacheService.switchCache("Audio95476_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // cacheFlag follows the binding. On disconnect only the flag drops, and cacheService itself
      // isn't cleared here.
      this.activity.cacheFlag = false;
   }
}
