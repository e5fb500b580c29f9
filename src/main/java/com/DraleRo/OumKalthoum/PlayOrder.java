/*
 * Renaming a constant changes the name that is stored, so previously saved values would no longer
 * match it.
 */
package com.DraleRo.OumKalthoum;

/**
 * The play order of a playlist, stored by name under "PLAYLIST_MODE".
 */
public enum PlayOrder {
    SEQUENTIAL,
    SHUFFLE
}
