/*
 * Loading, expanding and saving each have an in-progress value and an error value. Loading and
 * expanding also have a cancelled value.
 */
package com.DraleRo.OumKalthoum;

/**
 * What a playlist manager is doing or last did. Each manager keeps the name in its own
 * preferences under "STATUS" and sends it with its ERROR and PLAYLIST_NOT_LOADED broadcasts.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
