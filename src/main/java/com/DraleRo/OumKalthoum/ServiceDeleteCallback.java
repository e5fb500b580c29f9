/*
 * Holds the uri and path from the delete request, so the follow-up steps can run with them later.
 */
package com.DraleRo.OumKalthoum;

/**
 * Run by DeleteFileTask once the cached file is gone: the entry is no longer cached, is READY
 * again, and DELETED goes out.
 */
final class ServiceDeleteCallback implements Runnable {
    final AudioCacheService service;
    final String uri;
    final String path;

    ServiceDeleteCallback(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    @Override
    public final void run() {
        // The order is: clear the cached mark, then set the state, then send the DELETED broadcast
        // carrying the removed path.
        this.service.setCached(this.uri, false);
        this.service.setStatus(this.uri, CacheState.READY);
        this.service.broadcastDeleted(this.uri, this.path);
    }
}
