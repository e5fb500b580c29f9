/*
 * Static switches for the cache. Storage availability comes from the external storage state, while
 * caching is a constant that is always on and auto-download a constant that is always off.
 */
package com.DraleRo.OumKalthoum;

import android.os.Environment;

/**
 * The cache's fixed settings. The cache-sync tasks read isCacheEnabled and isAutoDownloadEnabled
 * once at the top of each pass.
 */
public final class CacheSettings {
    /**
     * Private constructor: the class has only static methods and is never instantiated.
     */
    private CacheSettings() {
    }

    /** Downloads and cached copies live on external storage, so both need it mounted. */
    public static boolean isStorageAvailable() {
        // Any state other than MEDIA_MOUNTED, including mounted read-only, returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Keep an entry's cached mark while its track is the one the screen keeps. */
    public static boolean isCacheEnabled() {
        return true;
    }

    /**
     * Whether a sync pass starts the download of a QUEUED entry again. Off: startDownload already
     * hands every queued entry to FileDownloader, and a second start would fetch the file twice.
     */
    public static boolean isAutoDownloadEnabled() {
        return false;
    }
}
