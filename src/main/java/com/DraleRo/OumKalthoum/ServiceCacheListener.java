/*
 * Adapts the CacheListener callback to AudioCacheService, passing the uri and the new state
 * unchanged to broadcastStatusChange.
 */
package com.DraleRo.OumKalthoum;

/**
 * Passes the cache map's status changes on as AudioCacheService's STATUS_CHANGE broadcast.
 */
final class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStatusChanged(String uri, CacheState status) {
        this.service.broadcastStatusChange(uri, status);
    }
}
