/*
 * Kinds of source AudioPlayer records; NONE after construction or recreatePlayer.
 */
package com.DraleRo.OumKalthoum;

public enum DataSourceType {
    NONE,
    FILE_DESCRIPTOR,
    PATH_OR_URL,
    CONTENT_URI
}
