/*
 * Three constants, NONE, DOWN and UP, declared in that order, so their ordinals are 0, 1 and 2.
 */
package com.DraleRo.OumKalthoum;

public enum SwipeDirection {
    NONE,
    DOWN,
    UP
}
