/*
 * Mirrors the download service's progress broadcasts into the service's cache map and
 * re-broadcasts them under the cache's own action names. Each event is keyed by its source URI and
 * is ignored unless that URI is non-empty and already an item in service.cache, so downloads for
 * unknown entries leave the map untouched. DOWNLOADING and DOWNLOADED update the status and are
 * forwarded with the target path; DOWNLOADED also marks the item cached and passes the auto-play
 * flag on. CANCELLED only updates the status, while ERROR updates it and sends an error broadcast.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;
    
    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if("com.DraleRo.OumKalthoum.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String from_uri = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.FROM_URI");
            // hasItem is checked before any write, so setStatus is only called for URIs the map
            // already holds.
            if(from_uri != null && from_uri.length() > 0 && service.cache.hasItem(from_uri)) {
                String to_path = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.TO_PATH");
                service.cache.setStatus(from_uri, CacheState.DOWNLOADING);
                service.broadcastDownloading(from_uri, to_path);
            }
        }
        if("com.DraleRo.OumKalthoum.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String from_uri = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.FROM_URI");
            if(from_uri != null && from_uri.length() > 0 && service.cache.hasItem(from_uri)) {
                String to_path = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.TO_PATH");
                service.cache.setCached(from_uri, true);
                service.cache.setStatus(from_uri, CacheState.DOWNLOADED);
                // Defaults to false when the downloader sent no flag, so the file is then not
                // played automatically.
                boolean auto_play = intent.getBooleanExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
                service.broadcastDownloaded(from_uri, to_path, auto_play);
            }
        }
        else if("com.DraleRo.OumKalthoum.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String from_uri = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.FROM_URI");
            if(from_uri != null && from_uri.length() > 0 && service.cache.hasItem(from_uri)) {
                service.cache.setStatus(from_uri, CacheState.CANCELLED);
            }
        }
        else if("com.DraleRo.OumKalthoum.FileDownloader.broadcast.ERROR".equals(action)) {
            String from_uri = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.FROM_URI");
            if(from_uri != null && from_uri.length() > 0 && service.cache.hasItem(from_uri)) {
                service.cache.setStatus(from_uri, CacheState.ERROR);
                String err = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
                // A null or empty message falls back to broadcastError, whose FILE extra is empty,
                // so listeners then cannot tell which URI failed.
                if(err != null && err.length() > 0)
                    service.broadcastErrorMessage(from_uri, err);
                else
                    service.broadcastError();
            }
        }
    }
}
