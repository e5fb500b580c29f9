/*
 * Handles the replies that the loader service broadcasts for a cache file. A reply is acted on
 * only when its file name equals the service's loadingFileName, so a late reply for a load that
 * has since been replaced by another file is dropped. On LOADED the parcelled map becomes the
 * service's cache and the service announces it; on CANCELLED or ERROR the service only relays the
 * outcome. Every accepted reply clears loading and loadingFileName, which lets loadCache start a
 * load of that same name again.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*

    Receiver from AudioCacheLoader
    - Assigns loaded cache map to service cache map
    - registers new listener before sending loaded broadcast
    Failed cache load / cancel
    - allow new load attempts

*/
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    /**
     * Service whose cache and bookkeeping fields this receiver reads and writes directly.
     */
    final AudioCacheService service;
    
    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if("com.DraleRo.OumKalthoum.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String file = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.FILENAME");
            if(file != null && file.equals(service.loadingFileName))
            {
                service.loadedFileName = file;
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.DraleRo.OumKalthoum.extra.AUDIO_CACHE");
                // A switch that was waiting for this file is now served, so it is cleared and the
                // saver receiver will not load it a second time.
                if(file.equals(service.pendingFileName))
                    service.pendingFileName = "";
                service.cache.setListener(new LoaderCacheListener(this));
                service.broadcastLoaded(file);
                // Cleared only after the broadcast; while loadingFileName still holds this name,
                // loadCache refuses to restart the same load.
                service.loading = false;
                service.loadingFileName = "";
            }
        }
        else if("com.DraleRo.OumKalthoum.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String file = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.FILENAME");
            if(file != null && file.equals(service.loadingFileName))
            {
                service.broadcastCancelled(file);
                service.loading = false;
                service.loadingFileName = "";
            }
        }
        else if("com.DraleRo.OumKalthoum.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String file = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.FILENAME");
            if(file != null && file.equals(service.loadingFileName))
            {
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }    
}
