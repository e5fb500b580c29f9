/*
 * Handles the outcome of a cache save started by saveCache. A reply counts only when its file name
 * equals the service's savingFileName. Whatever the outcome (saved, cancelled or error), the
 * service relays it, clears saving and savingFileName, and then starts loading pendingFileName if
 * switchCache left one waiting. This is the second half of a cache switch: switchCache saves the
 * loaded file first, and the load of the new file begins here.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if("com.DraleRo.OumKalthoum.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String file = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.FILENAME");
            if(file != null && file.equals(service.savingFileName))
            {
                service.broadcastSaved(file);
                service.saving = false;
                service.savingFileName = "";
                // loadCache clears pendingFileName only when it actually starts a load; the reset
                // after the call also covers the cases where it declines, such as a null cache or
                // a name already being loaded.
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }
        else if("com.DraleRo.OumKalthoum.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String file = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.FILENAME");
            // Same cleanup as for SAVED, so a cancelled or failed save still lets the pending
            // switch go ahead.
            if(file != null && file.equals(service.savingFileName))
            {
                service.broadcastCancelled(file);
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }
        else if("com.DraleRo.OumKalthoum.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String file = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.FILENAME");
            if(file != null && file.equals(service.savingFileName))
            {
                service.broadcastError();
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }
    }

}
