/*
 * Service connection that stores the bound AudioCacheService on audio, marks it bound and selects
 * the cache file this screen uses.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    final Audio95493 audio;

    CacheServiceConnection7(Audio95493 paramAudio95493) {
        this.audio = paramAudio95493;
    }

    @Override
    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
        // The binder is cast to ServiceBinder, so it only works with services that return that
        // binder type.
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) paramIBinder).getService();
        this.audio.cacheBound = true;
        // Selecting the file right after binding makes later lookups on this service read this
        // screen's cache file.
        this.audio.cacheService.switchCache("Audio95493_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName) {
        // Only the flag is cleared; audio.cacheService still holds the old service object.
        this.audio.cacheBound = false;
    }
}
