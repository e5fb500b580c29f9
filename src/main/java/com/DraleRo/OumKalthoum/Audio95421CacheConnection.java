/*
 * Binding callback that hands the owner its AudioCacheService and keeps the owner's serviceBound
 * flag in step with the connection.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95421CacheConnection implements ServiceConnection {
   final Audio95421 owner;

   Audio95421CacheConnection(Audio95421 owner) {
      this.owner = owner;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder wrapping an AudioCacheService; any other binder throws
      // a ClassCastException here before serviceBound is set.
      this.owner.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.owner.serviceBound = true;
      // Once bound, the shared cache service is switched to this activity's own file,
      // "Audio95421_cache.dat".
      this.owner.audioCacheService.switchCache("Audio95421_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.owner.serviceBound = false;
      // The bound flag is cleared before the owner handles the lost cache service.
      this.owner.lookupTask = null;
   }
}
