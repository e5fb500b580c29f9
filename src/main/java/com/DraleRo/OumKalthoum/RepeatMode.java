/*
 * Three repeat settings. The order of the constants matters wherever code steps to the next one.
 */
package com.DraleRo.OumKalthoum;

/**
 * The repeat setting of a playlist, stored by name under "REPEAT_MODE". The screens cycle through
 * the constants in this order.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
