/*
 * AUTOMATIC is the only value and the default in PlaylistExpander.
 */
package com.DraleRo.OumKalthoum;

/**
 * Where a playlist comes from. Every screen builds its playlist from its own track arrays.
 */
public enum PlaylistSource {
    AUTOMATIC
}
