/*
 * Thin wrapper that turns a color string into a packed ARGB int through Android's
 * Color.parseColor.
 */
package com.DraleRo.OumKalthoum;

import android.graphics.Color;

final class ColorParser {
    /** "#rrggbb", "#aarrggbb" or a color name as a color; IllegalArgumentException on bad input. */
    static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
