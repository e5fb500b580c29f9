/*
 * Connects this screen to the cache service. On connect it stores the service, sets serviceFlag
 * and points the service at this screen's cache file. On disconnect it clears serviceFlag and
 * trackInfoLoader.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95477$PlaylistServiceConnection implements ServiceConnection {

    final Audio95477 audio;

    Audio95477$PlaylistServiceConnection(Audio95477 audio) {
        this.audio = audio;
    }

    /**
     * Switches the cache service to this screen's own file, Audio95477_cache.dat, right after
     * binding.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.serviceFlag = true;
        // This runs on every connect, so a rebind points the service at the same file again.
        audio.audioCacheService.switchCache("Audio95477_cache.dat");
    }

    /**
     * Clears serviceFlag and the cache map reference. audioCacheService keeps its reference
     * here.
     */
    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // audioCacheService stays set, so the metadata task's null check on it still passes after
        // a disconnect.
        audio.serviceFlag = false;
        audio.trackInfoLoader = null;
    }
}
