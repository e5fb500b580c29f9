/*
 * Table indexed by PlayOrder ordinal: SEQUENTIAL gives 2, SHUFFLE gives 3, any other constant 0;
 * each try skips a constant that is absent at run time.
 */
package com.DraleRo.OumKalthoum;

// maps PlayOrder constants to switch case indices
final class PlaybackModeSwitchMap {
    static final int[] playOrder = new int[PlayOrder.values().length];

    static {
        try {
            playOrder[PlayOrder.SEQUENTIAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playOrder[PlayOrder.SHUFFLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
