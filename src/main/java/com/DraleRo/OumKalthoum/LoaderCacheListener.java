/*
 * Passes uri and status on unchanged. receiver.service is read on every call rather than captured
 * when the listener is built.
 */
package com.DraleRo.OumKalthoum;

/**
 * The listener of a cache map that AudioCacheLoader brought back: the same STATUS_CHANGE
 * broadcast as ServiceCacheListener, through the receiver's service.
 */
final class LoaderCacheListener implements CacheListener {
    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onStatusChanged(String uri, CacheState status) {
        this.receiver.service.broadcastStatusChange(uri, status);
    }
}
