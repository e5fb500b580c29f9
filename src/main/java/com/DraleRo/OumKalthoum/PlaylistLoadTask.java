/*
 * Declares the operations on cache entries keyed by uri. There are lookups for an entry, its
 * cached flag, status and file path, and setters for progress, status, path and the cached flag.
 */
package com.DraleRo.OumKalthoum;

/**
 * The cache map: per uri, whether a copy is cached, its file path, status and saved progress.
 * AudioCacheMap holds it and AudioCacheService forwards to it.
 */
public interface PlaylistLoadTask {
    void setListener(CacheListener listener);

    CacheItem getCacheItem(String uri);

    boolean hasItem(String uri);

    boolean isCached(String uri);

    CacheState getStatus(String uri);

    String getFilePath(String uri);

    String getFileName(String uri);

    String getCachePath();

    String createFilePath(String uri);

    void setProgress(String uri, int progress);

    /**
     * Sets progress and status together in one call.
     */
    void setProgressStatus(String uri, int progress, CacheState status);

    void setStatus(String uri, CacheState status);

    void setFilePath(String uri, String path);

    void setCached(String uri, boolean cached);
}
