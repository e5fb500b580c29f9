/*
 * One switch, isEnabled, which always returns false.
 */
package com.DraleRo.OumKalthoum;

final class AnalyticsSettings {
    /** Whether usage analytics are collected; the app has none. */
    static boolean isEnabled() {
        return false;
    }
}
