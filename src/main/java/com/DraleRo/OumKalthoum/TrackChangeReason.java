/*
 * Enum constants compare with ==, and valueOf accepts only "MANUAL" or "AUTOMATIC".
 */
package com.DraleRo.OumKalthoum;

/**
 * Why a playlist moves to its next track: the user asked for it, or the current track ended.
 */
public enum TrackChangeReason {
    MANUAL,
    AUTOMATIC
}
