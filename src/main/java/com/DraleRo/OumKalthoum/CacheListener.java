/*
 * Callback that receives a uri and the new CacheState of that entry.
 */
package com.DraleRo.OumKalthoum;

/**
 * Told by the cache map when an entry's status changes.
 */
public interface CacheListener {
    void onStatusChanged(String uri, CacheState status);
}
