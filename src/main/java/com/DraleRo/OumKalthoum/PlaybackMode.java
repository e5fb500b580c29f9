/*
 * Enum with two constants, STREAM and DOWNLOAD_AND_PLAY, and no behavior.
 */
package com.DraleRo.OumKalthoum;

enum PlaybackMode {
    STREAM,
    DOWNLOAD_AND_PLAY
}
