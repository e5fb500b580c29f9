package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
   final Audio95421 owner;

   CacheServiceConnection(Audio95421 owner) {
      this.owner = owner;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.owner.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.owner.serviceBound = true;
      // Once bound, the shared cache service is switched to this activity's own file,
      // "Audio95421_cache.dat".
      this.owner.cacheService.switchCache("Audio95421_cache.dat");
      Audio95421.currentSoundType();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.owner.serviceBound = false;
      // The bound flag is cleared before the owner handles the lost cache service.
      Audio95421.onCacheDisconnected(this.owner);
      Audio95421.currentSoundType();
   }
}
